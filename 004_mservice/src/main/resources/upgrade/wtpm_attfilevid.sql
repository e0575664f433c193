update t_wtpm_supsign set fattfilebaseid = 0 where fattfilebaseid is null;
update t_wtpm_signcardlist set fattfilevid = 0 where fattfilevid is null;
update t_wtpm_supsignlist set fattfilevid = 0 where fattfilevid is null;

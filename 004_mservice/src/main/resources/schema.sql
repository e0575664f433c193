-- Tables the raw SQL of kd.wtc.wtpm.mservice.WTPMDataUpgrade reads and writes (only the columns it uses).
-- Supplementary-sign bill: its attendance file and the file version.
create table if not exists t_wtpm_supsign (fid bigint primary key, fattfileid bigint default 0, fattfilebaseid bigint default 0);
-- Sign-card apply detail and supplementary-sign batch detail: their attendance file and the file version.
create table if not exists t_wtpm_signcardlist (fid bigint primary key, fattfileid bigint default 0, fattfilevid bigint default 0);
create table if not exists t_wtpm_supsignlist (fid bigint primary key, fattfileid bigint default 0, fattfilevid bigint default 0);
-- Attendance file (wtp): a file row and the version it comes from.
create table if not exists t_wtp_attfilebase (fid bigint primary key, fsourcevid bigint default 0);

/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.util.Tuples, written from this project's callers; not
 * Kingdee's code. Holds the tuple types; Tuple2 is a pair with public items.
 */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

public class Tuples {

    private Tuples() {
    }

    public static class Tuple2<T1, T2> implements Serializable {

        private static final long serialVersionUID = 1L;

        public final T1 item1;
        public final T2 item2;

        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tuple2)) {
                return false;
            }
            Tuple2<?, ?> other = (Tuple2<?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ")";
        }
    }
}

package net.talrabex.android.juyouhui;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name kept as a constant so code can reference it without repeating the
         * literal.
         */
        public static final java.lang.String push = "cn.bmob.permission.push";
    }
}

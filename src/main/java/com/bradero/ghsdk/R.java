package com.bradero.ghsdk;

public final class R {
    private R() { }

    public static final class drawable {
        public static final int ghsdk_abc_ic_clear_mtrl_alpha = 2131230981;

        private drawable(){ }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;

        private mipmap(){ }
    }
}

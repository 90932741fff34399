package uk.co.senab.photoview;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int ic_launcher = 2131231263;

        private drawable() {
        }
    }

    public static final class style {

        public static final int AppBaseTheme = 2131886100;
        public static final int AppTheme = 2131886105;

        private style() {
        }
    }
}

package com.google.android.gms.plus;

public final class R {

    public final static class drawable {

        public final static int ic_plusone_medium_off_client;


        public final static int ic_plusone_small_off_client;


        public final static int ic_plusone_standard_off_client;


        public final static int ic_plusone_tall_off_client;


        private drawable() {
        }

        static {
            ic_plusone_medium_off_client = 0x7f080157;
            ic_plusone_small_off_client = 0x7f080158;
            ic_plusone_standard_off_client = 0x7f080159;
            ic_plusone_tall_off_client = 0x7f08015a;
        }
    }

    private R() {
    }

}

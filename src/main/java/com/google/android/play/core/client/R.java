package com.google.android.play.core.client;

public final class R {

    public final static class style {

        public final static int Theme_PlayCore_Transparent;


        private style() {
        }

        static {
            Theme_PlayCore_Transparent = 0x7f110213;
        }
    }

    private R() {
    }

}

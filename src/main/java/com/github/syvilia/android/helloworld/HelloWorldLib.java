package com.github.syvilia.android.helloworld;

public class HelloWorldLib {

    /**
     * Returns the same fixed greeting on every call, with no state.
     */
    public static String getHelloWorld() {
        return "Hello World From HelloWorldLib!";
    }
}

/*
 * Runnable whose run asks the JVM to halt with exit status zero.
 */
package com.zenbevio.cp;

final class c_2$1 implements Runnable {
    c_2$1() {
    }

    @Override
    public void run() {
        System.exit(0);
    }
}

/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.sina.push.connection;

class PlaceholderClass {

    PlaceholderClass() {
    }
}

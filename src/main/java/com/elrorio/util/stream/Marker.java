/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elrorio.util.stream;

class Marker {}

/*
 * Stand-in for an obfuscated third-party library type that no registry serves; Pirates.onCreate
 * only creates one and hands it to a.a.a.a.e.a. It holds nothing.
 */
package com.a.a;

public class a_2 {
}

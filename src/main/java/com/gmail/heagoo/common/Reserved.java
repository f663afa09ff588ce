/*
 * Declares an empty final class with no fields or methods.
 */
package com.gmail.heagoo.common;

public final class Reserved {
}

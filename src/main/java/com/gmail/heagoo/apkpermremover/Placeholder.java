/*
 * Empty final class with no members; it declares nothing that other code can call or hold.
 */
package com.gmail.heagoo.apkpermremover;

public final class Placeholder {

}

/*
 * Predicate over XmlTag values; accept reports whether the given tag passes.
 */
package com.gmail.heagoo.permlistutil;

interface ItemFilter {
  public boolean accept(XmlTag xmlTag);
}

/*
 * Holds one int constant, ds_admin, in a final class that cannot be instantiated.
 */
package com.jallalor.mds.sdk;

public final class R$xml {
   public static final int ds_admin = 2131886085;

   private R$xml() {
   }
}

/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zalvirex.iconpopsong2;

public final class Manifest {

       public static final class permission {
       public static final String C2D_MESSAGE="com.zalvirex.iconpopsong2.permission.C2D_MESSAGE";
   }
}

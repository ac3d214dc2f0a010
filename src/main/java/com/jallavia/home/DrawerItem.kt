/*
 * Holds the title and icon resource number for one drawer entry.
 */
package com.jallavia.home

data class DrawerItem(var title: String, var icon: Int)

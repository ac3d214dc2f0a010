/*
 * Passes a list of FilterItem results back through one callback method.
 */
package com.jallavia.ads.sortfilterads

interface FilterCallback
{
    fun onResult(result: List<FilterItem>)
}

// Replacement for StickyHeaders' adapter interface (com.brandongogetap:stickyheaders), which no registry here serves.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

/** An adapter that hands its items to a sticky-header layout manager. */
public interface StickyHeaderHandler {
    List<?> getAdapterData();
}

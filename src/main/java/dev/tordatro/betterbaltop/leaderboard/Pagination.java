/*
 * Splits lists into pages of 28, with at least one page even when the list is empty; out-of-range
 * page numbers are moved to the nearest valid page.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.util.List;

/** Source-independent paging rules for leaderboard snapshots. */
public final class Pagination {
  public static final int ENTRIES_PER_PAGE = 28;

  private Pagination() {}

  public static int pageCount(int entryCount) {
    if (entryCount < 0) {
      throw new IllegalArgumentException("entryCount cannot be negative");
    }
    // Rounds up: 56 entries give 2 pages, 57 give 3, and 0 gives 1.
    return Math.max(1, (entryCount + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
  }

  public static int clampPage(int requestedPage, int entryCount) {
    return Math.max(1, Math.min(requestedPage, pageCount(entryCount)));
  }

  public static <T> List<T> page(List<T> entries, int requestedPage) {
    int page = clampPage(requestedPage, entries.size());
    // For an empty list, page 1 gives from and to both 0, an empty page.
    int from = Math.min((page - 1) * ENTRIES_PER_PAGE, entries.size());
    int to = Math.min(from + ENTRIES_PER_PAGE, entries.size());
    return List.copyOf(entries.subList(from, to));
  }
}

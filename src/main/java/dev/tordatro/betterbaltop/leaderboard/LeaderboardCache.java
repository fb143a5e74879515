/*
 * Holds the latest completed snapshot, an in-progress flag and the last failure message. The
 * fields are volatile, so readers on any thread see the latest write. A failure keeps the previous
 * snapshot, and a successful publish clears the failure.
 */
package dev.tordatro.betterbaltop.leaderboard;

import java.util.Optional;

/** Thread-safe latest-value cache read safely by menu renderers. */
public final class LeaderboardCache {
  private volatile LeaderboardSnapshot snapshot;
  private volatile boolean refreshInProgress;
  private volatile String lastFailure;

  public Optional<LeaderboardSnapshot> snapshot() {
    return Optional.ofNullable(snapshot);
  }

  public boolean refreshInProgress() {
    return refreshInProgress;
  }

  public Optional<String> lastFailure() {
    return Optional.ofNullable(lastFailure);
  }

  public void beginRefresh() {
    this.refreshInProgress = true;
  }

  public void publish(LeaderboardSnapshot completed) {
    this.snapshot = completed;
    this.lastFailure = null;
    this.refreshInProgress = false;
  }

  public void fail(String message) {
    this.lastFailure = message;
    this.refreshInProgress = false;
  }

  public void cancelRefresh() {
    this.refreshInProgress = false;
  }
}

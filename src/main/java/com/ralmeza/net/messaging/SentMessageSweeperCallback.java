package com.ralmeza.net.messaging;

/**
 * Can be called by the SentMessageSweeper periodically
 */
public interface SentMessageSweeperCallback 
{
  /**
   * Runs on the sweeper thread. Exceptions it throws are caught and discarded there.
   */
  void tick();
}

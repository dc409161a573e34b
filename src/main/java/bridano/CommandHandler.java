/*
 * Receives integer command ids, such as an OK command, that screens forward to a listener.
 */
package bridano;

interface CommandHandler
{
  public void handleCommand(int command);
}

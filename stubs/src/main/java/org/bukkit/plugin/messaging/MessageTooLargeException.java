// Stand-in for the Bukkit API's org.bukkit.plugin.messaging.MessageTooLargeException.
package org.bukkit.plugin.messaging;

/**
 * Bukkit also has no-argument, String and int constructors.
 */
public class MessageTooLargeException extends RuntimeException {
    public MessageTooLargeException(byte[] message) {
        super("Attempted to send a plugin message that was too large. The maximum length a plugin message may be is " + Messenger.MAX_MESSAGE_SIZE + " bytes (tried to send one that is " + message.length + " bytes long).");
    }
}

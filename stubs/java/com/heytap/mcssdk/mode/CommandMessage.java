// Stands in for HeyTap (OPPO) push's CommandMessage: the result of a command sent to the push service.
package com.heytap.mcssdk.mode;

public class CommandMessage {
}

// Stands in for HeyTap (OPPO) push's AppMessage: a message for the app shown by the push service.
package com.heytap.mcssdk.mode;

public class AppMessage {
}

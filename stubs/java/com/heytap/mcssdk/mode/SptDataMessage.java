// Stands in for HeyTap (OPPO) push's SptDataMessage: a pass-through data message.
package com.heytap.mcssdk.mode;

public class SptDataMessage {
}

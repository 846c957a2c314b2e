/*
 * Room-specific custom configuration; it adds nothing to the common configuration it extends.
 */
package com.zenrimex.cc.plugin;

public class JCCRoomCustomConfig extends JCCCommonCustomConfig {
}

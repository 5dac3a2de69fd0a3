/* Stand-in for Minecraft's Services: the online services a server uses (profiles, sessions); none are reached here. */
package net.minecraft.server;

public class Services {
}

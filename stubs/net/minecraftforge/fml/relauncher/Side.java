// Stand-in for Forge 1.12.2's Side: which side of the game code runs on.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT,
    SERVER
}

// Stand-in for Forge 1.12.2's Capability: a named kind of service a tile entity may offer.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }
}

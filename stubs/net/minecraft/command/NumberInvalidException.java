// Stand-in for Minecraft 1.12.2's NumberInvalidException: an argument is not a valid number.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message) {
        super(message);
    }
}

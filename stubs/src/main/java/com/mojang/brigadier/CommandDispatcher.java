/*
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree, splits input along it and runs the command
 * reached; a redirecting node (execute's "in", "as", "at", "run") continues with its target's children, run with
 * the sources its modifier makes.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** The parsed command, run with a source. */
    @FunctionalInterface
    private interface Parsed<S> {
        int run(S source) throws CommandSyntaxException;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        for (CommandNode<S> child : root.getChildren()) if (child.getName().equals(node.getName())) return (LiteralCommandNode<S>) child;
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return branch(root, new StringReader(input), source, new HashMap<>()).run(source);
    }

    /** After node has been read: the command it ends in, or, with more input, the rest below it (or below its redirect). */
    private Parsed<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        String input = reader.getString();
        if (!reader.canRead()) {
            Command<S> command = node.getCommand();
            if (command == null) throw UNKNOWN.createWithContext(reader);
            return s -> command.run(new CommandContext<>(s, input, arguments));
        }
        if (reader.peek() != ' ') throw TRAILING.createWithContext(reader);
        reader.skip();
        if (node.getRedirect() == null) return branch(node, reader, source, arguments);
        Parsed<S> rest = branch(node.getRedirect(), reader, source, new HashMap<>());
        RedirectModifier<S> modifier = node.getRedirectModifier();
        if (modifier == null) return rest;
        boolean fork = node.isFork();
        return s -> {
            int result = 0;
            for (S next : modifier.apply(new CommandContext<>(s, input, arguments))) {
                try {
                    result += rest.run(next);
                } catch (CommandSyntaxException e) {
                    if (!fork) throw e; // a forked branch that fails is passed over silently, as the game does with execute as/at
                }
            }
            return result;
        };
    }

    /**
     * Follows the input at the cursor into a child of node, trying usable literal children before argument children
     * and backing out of a branch that fails; the error that read furthest is thrown when none fits, and when no
     * child reads the word, the input is an unknown command at its start or an incorrect argument further on.
     */
    private Parsed<S> branch(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, branch)) continue;
                return walk(child, reader, source, branch);
            } catch (CommandSyntaxException e) {
                if (failure == null || e.getCursor() > failure.getCursor()) failure = e;
            }
        }
        reader.setCursor(start);
        if (failure != null) throw failure;
        throw (start == 0 ? UNKNOWN : UNKNOWN_ARGUMENT).createWithContext(reader);
    }
}

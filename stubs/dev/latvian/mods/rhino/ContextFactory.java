// Stand-in for the game's Rhino fork: one context a thread, made by createContext().
package dev.latvian.mods.rhino;

public class ContextFactory {
    private final ThreadLocal<Context> contexts = ThreadLocal.withInitial(this::createContext);

    public Context enter() {
        return contexts.get();
    }

    protected Context createContext() {
        return new Context(this);
    }
}

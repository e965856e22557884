// Stand-in for JNLua's LuaState, as the Corona engine hands it to a plug-in. A plain value stack,
// not a Lua interpreter: values are Java objects (String, Long, Boolean, a JavaFunction, a Map
// for a table, null for nil), and only a JavaFunction can be called.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final List<Object> stack = new ArrayList<>();
    private final Map<Integer, Object> registry = new HashMap<>();
    private final Map<String, Object> globals = new HashMap<>();
    private int base;
    private int nextRef = 1;

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private Object value(int index) {
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    private void push(Object value) {
        stack.add(value);
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    public void pushNil() { push(null); }
    public void pushBoolean(boolean value) { push(value); }
    public void pushInteger(int value) { push((long) value); }
    public void pushString(String value) { push(value); }
    public void pushJavaFunction(JavaFunction function) { push(function); }
    public void pushValue(int index) { push(value(index)); }

    public boolean isNil(int index) { return value(index) == null; }
    public boolean toBoolean(int index) {
        Object value = value(index);
        return value != null && !Boolean.FALSE.equals(value);
    }
    public String toString(int index) {
        Object value = value(index);
        return value instanceof String || value instanceof Long ? value.toString() : null;
    }

    public String checkString(int index) {
        String value = toString(index);
        if (value == null) {
            throw new IllegalArgumentException("bad argument #" + index + " (string expected)");
        }
        return value;
    }

    public int checkInteger(int index) {
        Object value = value(index);
        if (!(value instanceof Long)) {
            throw new IllegalArgumentException("bad argument #" + index + " (number expected)");
        }
        return ((Long) value).intValue();
    }

    /** Pops the top value into the registry and returns its key. Only REGISTRYINDEX is served. */
    public int ref(int index) {
        int ref = nextRef++;
        registry.put(ref, value(-1));
        pop(1);
        return ref;
    }

    public void unref(int index, int ref) { registry.remove(ref); }
    public void rawGet(int index, int key) { push(registry.get(key)); }

    public void getGlobal(String name) { push(globals.get(name)); }

    @SuppressWarnings("unchecked")
    public void getField(int index, String key) { push(((Map<String, Object>) value(index)).get(key)); }

    /** Makes the module table as Lua's global of that name and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        Map<String, Object> module = new HashMap<>();
        for (NamedJavaFunction function : functions) {
            module.put(function.getName(), function);
        }
        globals.put(moduleName, module);
        push(module);
    }

    /** Calls the function below the nargs arguments on top, leaving nresults results in their place. */
    public void call(int nargs, int nresults) {
        int functionAt = stack.size() - nargs - 1;
        Object function = stack.get(functionAt);
        if (!(function instanceof JavaFunction)) {
            throw new IllegalStateException("attempt to call a " + (function == null ? "nil" : "non-function") + " value");
        }
        int callerBase = base;
        base = functionAt + 1;
        int returned;
        try {
            returned = ((JavaFunction) function).invoke(this);
        } finally {
            base = callerBase;
        }
        List<Object> results = new ArrayList<>(stack.subList(stack.size() - returned, stack.size()));
        stack.subList(functionAt, stack.size()).clear();
        for (int i = 0; i < nresults; i++) {
            push(i < results.size() ? results.get(i) : null);
        }
    }
}

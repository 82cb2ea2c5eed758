/*
 * Stand-in for com.yarolegovich.mp.a.a, the settings holder of an outside preference library that
 * no registry serves: keeps the input module that the preference rows use.
 */
package com.yarolegovich.mp.a;

public class a {
    private static final a instance = new a();
    private com.yarolegovich.b.a userInputModule;

    public static a a() {
        return instance;
    }

    public void a(com.yarolegovich.b.a module) {
        userInputModule = module;
    }

    public com.yarolegovich.b.a getUserInputModule() {
        return userInputModule;
    }
}

// Stand-in for the AIHelp support SDK: not the real library.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}

// Stand-in for the app-update library's Provider interface.
package service;

public interface TaskProvider {
    Object get();
}

package company.szkj.usersystem;

/**
 * Start and end of a network load (e.g. the auto-login on the main screen).
 */
public interface OnNetLoadDataListener {
    void loadStart();

    void loadEnd();
}

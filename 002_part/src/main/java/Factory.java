/**
 * Hands out the game's canvas host, logic and sound player, building a new concrete instance on
 * every call.
 */
public final class Factory {
    public static GameCanvasHost createHost() {
        return new GameCanvasScreen();
    }

    public static GameLogic createLogic() {
        return new GameLogicImpl();
    }

    public static SoundPlayer createSound() {
        return new SoundPlayerImpl();
    }
}

public class Viewport
{
    // after a change of orientation: camera distance by screen size, camera and centre set anew
    public static void setDirty(boolean dirty)
    {
        if (dirty)
        {
            GameMIDlet.smallScreen = GameMIDlet.screenWidth < 176 || GameMIDlet.screenHeight < 176;
            RiderListener.setCameraReset(true);
        }
    }
}

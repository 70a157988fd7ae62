/*
 * Plays track previews from a playlist with the MIDP media API on a worker thread. play() either
 * resumes an existing Player or starts a thread whose run() obtains the current track, from
 * temporary storage if cached or over HTTP through loadTrack, then creates, realizes and starts a
 * Player and idles until cancelled. stopAndWait and run use threadLock for a handshake: the caller
 * sets cancelled and waits until run closes the player, clears playerThread and notifies. A pause
 * is handled by run blocking on pauseLock. Playlist entries may be MenuItems, which
 * getCurrentTrack replaces in place with PlayingTrack objects.
 */
package app.de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PreviewPlayer extends BasePlayer implements Runnable
{
    /**
     * Holds PlayingTrack or MenuItem entries; currentIndex points into it.
     */
    private Vector                        playlist;
    public  int                           currentIndex  = 0;
    public  volatile Image                cover         = null;
    /**
     * Handed to every resource fetch and closed and replaced by resetPreload after each load,
     * pause and playlist change.
     */
    public  volatile CatalogLoader        preload;
    /**
     * Position saved by pause(); restoreMediaTime seeks to it on the next start and then zeroes
     * it.
     */
    private long                          mediaTime     = 0L;
    /**
     * When true, loadTrack does not report missing track data or an unsupported content type.
     */
    public  volatile boolean              suppressErrors       = false;

    /**
     * Chooses the message for error code -2 in reportError; true only when the config value is
     * exactly "on".
     */
    private static final boolean          ergonomicMode;

    private static final Image            defaultCover;

    private PlayingTrack                  currentTrack  = null;

    private volatile Player               player;
    private                Thread         playerThread;
    /**
     * Guards thread creation and the shutdown handshake; run holds it for the whole load, so
     * stopAndWait blocks until loading has finished.
     */
    private                Object         threadLock    = new Object( );
    /**
     * run waits on this while paused; play and stopAndWait notify it to wake the loop.
     */
    private                Object         pauseLock     = new Object( );
    private volatile boolean              cancelled;
    public volatile boolean               paused;
    /**
     * True while loadTrack is fetching; play, next, previous and setPlaylist then skip restarting
     * playback.
     */
    private                boolean               loading = false;

    /**
     * Filled on the first query with the types for whichever protocol was passed, then reused for
     * every later query.
     */
    private static         String[]       supportedTypes= null;

    public                 PlayerScreen   listener;

    /**
     * Runs once at class load and needs the UI manager's main screen to exist already.
     */
    static
    {
        ergonomicMode  = "on".equals( Config.getProperty( "mw-se-ergonomie" ) );
        defaultCover   = UiManager.getInstance( ).mainScreen.getImage( "img_default_cover.img" );

    }

    public PreviewPlayer( ScreenStackManager stackManager, AppResources resources, ResultList results )
    {
        super( stackManager, resources, results );
        playlist  = new Vector( );
        resetPreload( );
    }

    /**
     * Restarts playback of whatever track currentIndex now points to.
     */
    public final void refresh( )
    {
        switchTrack( getCurrentTrack( ) );
    }

    /**
     * Resumes an existing player, or starts a loader thread when there is none and no load is in
     * progress; calls made while loading do nothing.
     */
    public final void play( )
    {
        if ( player != null )
        {
            // The worker is woken before the seek and start so its pause wait ends.
            synchronized ( pauseLock )
            {
                paused = false;
                pauseLock.notify( );
            }

            try
            {
                restoreMediaTime( );
                player.start( );
            }
            catch ( MediaException ex )
            {
                // Dropping the player means the next play() starts a fresh thread instead of
                // retrying start().
                player = null;
                reportError( -2 );
                logError( "Player.play_() ", ex );
                ex.printStackTrace( );
            }

        }
        else
        if ( !loading )
        {
            synchronized ( threadLock )
            {
                stopAndWait( );
                cancelled = false;
                paused    = false;
                // The flags are cleared before the thread starts, so run does not exit at once on
                // a cancel left over from an earlier stop.
                playerThread = new Thread( this );
                playerThread.start( );
            }
        }
    }

    /**
     * Returns immediately when no player exists. Otherwise it signals cancel, wakes a paused loop,
     * and blocks until run clears playerThread and notifies; wait releases threadLock so run can
     * enter its final block. An interrupt ends the wait silently.
     */
    private void stopAndWait()
    {
        if ( player == null )
        {
            return;
        }

        synchronized ( threadLock )
        {
            try
            {
                cancelled = true;
                synchronized ( pauseLock )
                {
                    pauseLock.notify( );
                }
                if ( playerThread != null )
                {
                    threadLock.wait( );
                }
            }
            catch ( InterruptedException e )
            {
            }
        }
    }

    public final void stop( )
    {
        stopAndWait( );
        cover         = defaultCover;

    }

    public final void pause( )
    {
        try
        {
            if ( player != null )
            {
                // The position is saved before stopping so play() can seek back to it.
                mediaTime = getMediaTime( );
                player.stop( );
                paused = true;
            }
        }
        catch ( MediaException ex )
        {
            player = null;
            reportError( -1 );
            logError( "Player.pause() ", ex );
            ex.printStackTrace( );
        }
        finally
        {
            resetPreload( );
        }
    }

    public final boolean isStarted( )
    {
        // MMAPI state constants rise from UNREALIZED through REALIZED and PREFETCHED to STARTED,
        // so >= STARTED means playing.
        if ( ( player != null ) && ( player.getState( )  >= Player.STARTED ) )
            return true;

        return false;
    }

    /**
     * Builds a Player from the stream; reaching end of media tells the listener onStateChange(0).
     * On failure it reports -1 and closes whatever the player field then holds.
     */
    private void createPlayer(InputStream stream, String type)
    {

        try
        {
            player = Manager.createPlayer( stream, type );
            player.addPlayerListener( new PlayerListener( )
            {
                public final void playerUpdate( Player player, String event, Object data )
                {
                    if      ( event.equals( PlayerListener.STARTED   ) )
                    {
                    }
                    else if ( event.equals( PlayerListener.END_OF_MEDIA ) )
                    {
                        if ( listener != null )
                            listener.onStateChange( 0 );
                    }
                }
            } );
        }
        catch ( Exception ex )
        {
            logError( "Player.createPlayer ", ex );
            reportError( -1 );
            ex.printStackTrace( );

            if ( player != null )
            {
                player.close( );
                player = null;
            }
        }

    }

    /**
     * Downloads preview audio and cover for a track, and stores them in temporary storage as keys
     * id, "id Image" and "id Track" (id 42 gives "42", "42 Image", "42 Track"). It then plays the
     * track if it is still current. Otherwise it serves the newly current track from cache, or
     * recurses to download it. Returns false when track data is missing or any step throws.
     */
    private boolean loadTrack(PlayingTrack track)
    {
        boolean result = true;
        try
        {
            loading = true;

            HttpResponse    trackResponse = resources.fetchResource( resources.getAppendedString( "de-url-track-preview", String.valueOf( track.id.intValue( ) ) ), null, preload, -3 );

            HttpResponse    imageResponse = resources.fetchResource( resources.getAppendedString( "de-url-image",         String.valueOf( track.id.intValue( ) ) ), null, preload, -3 );

            byte[] respData= ( byte[] )imageResponse.body;
            ByteArrayOutputStream imageStream;
            // A missing body or a status outside 200–299 (for example 404) falls back to the
            // default cover; the track still loads.
            if ( ( respData == null ) || ( imageResponse.statusCode < 200 ) || ( imageResponse.statusCode >= 300 ) )
            {
                cover = defaultCover;
            }
            else
            {
                track.image = respData;
                cover = ImageUtil.createImage( respData, 0, respData.length );
                writeCache( track.id.intValue( ) + " Image", respData );
            }

            byte[] trackData= ( byte[] )trackResponse.body;
            // A missing track body reports the HTTP status, which reportError maps to the
            // no-preview text for 404.
            if ( trackData == null )
            {
                if ( !suppressErrors )
                {
                    reportError( trackResponse.statusCode );
                }

                loading = false;

                return false;
            }
            else
            {
                track.setTrackData( trackData, trackResponse.contentType );

                imageStream = track.buildStream( );
                try
                {
                    final byte[] byteArray = imageStream.toByteArray( );
                    writeCache( String.valueOf( track.id.intValue( ) ), byteArray );
                    track.cached = writeCache( track.id.intValue( ) + " Track", trackData );
                    // write failed: mark all playlist tracks uncached and retry
                    if ( ! track.cached )
                    {
                        // Every playlist track is marked uncached before the three entries are
                        // written again.
                        if ( ( playlist != null ) && ( playlist.size( ) > 0 ) )
                        {
                            Object o = null;
                            Enumeration enumeration = playlist.elements( );
                            while ( enumeration.hasMoreElements( ) )
                            {
                                if ((o = enumeration.nextElement( )) instanceof PlayingTrack)
                                {
                                    (( PlayingTrack ) o).cached = false;
                                }
                            }

                        }
                        if (respData != null)
                        {
                            writeCache(track.id.intValue() + " Image", respData);
                        }
                        writeCache(String.valueOf(track.id.intValue()), byteArray);
                        track.cached = writeCache(track.id.intValue() + " Track", trackData);
                    }
                }
                finally
                {
                    ImageUtil.closeOutputStream( imageStream );
                }

            }
            // currentIndex may have moved by next() or previous() while the fetch ran; equal ids
            // mean the user is still on this track.
            if ( track.id.equals( getCurrentTrack( ).id ) )
            {
                loading = false;
                // getCurrentTrack may return another object with the same id, so the cache entries
                // and content type are written again and copied onto it.
                if ( ! getCurrentTrack( ).cached )
                {
                    writeCache( track.id.intValue( ) + " Image", track.image );
                    writeCache( String.valueOf( track.id.intValue( ) ), track.buildStream( ).toByteArray( ) );
                    getCurrentTrack( ).cached = writeCache( track.id.intValue( ) + " Track", track.data );
                    getCurrentTrack( ).contentType = track.contentType;
                }
                if ( supportsContentType( trackResponse.contentType, "http" ) )
                {
                    createPlayer( new ByteArrayInputStream( trackData ), trackResponse.contentType );
                }
                else
                {
                    if ( !suppressErrors )
                    {
                        reportError( -1 );
                    }
                }
            }
            else
            {
                // The user moved on during the download: a cached current track is played from
                // storage, otherwise its download starts with onStateChange(1).
                PlayingTrack  currentItem = getCurrentTrack ();
                if ( currentItem.cached )
                {
                    result = true;
                    loading = false;
                    if ( supportsContentType( currentItem.contentType, "http" ) )
                    {
                        if ( currentItem.data == null )
                        {
                            // The serialized entry is read back first, and the audio bytes are
                            // read only when it restored a content type.
                            currentItem.fromBytes( readCache( String.valueOf( currentItem.id.intValue() ) ) );
                            if ( currentItem.contentType != null )
                            {
                                currentItem.setTrackData( readCache( currentItem.id.intValue( ) + " Track" ), currentItem.contentType );
                            }
                            currentItem.image = readCache( currentItem.id.intValue( ) + " Image" );
                        }
                        createPlayer( new ByteArrayInputStream( currentItem.data ), currentItem.contentType );
                        if ( currentItem.image != null )
                        {
                            cover = ImageUtil.createImage( currentItem.image, 0, currentItem.image.length );
                        }
                        else
                        {
                            cover = defaultCover;
                        }
                        // Playback now reads from the Player's stream, so the track's copies are
                        // released.
                        currentItem.release( );

                    }
                    else
                    {
                        reportError( -1 );
                        String s = "Unsupported type";
                        logError( s, new RuntimeException( s ) );
                    }
                    CatalogLoader preLoad = preload;
                    int           count   = preLoad.count;
                    // Calls resetProgress once for each of preload's count entries.
                    for ( int i = 0; i < count; i++ )
                    {
                        resetProgress( preLoad );
                    }
                }
                else
                {
                    resetPreload( );
                    if ( listener != null )
                        listener.onStateChange( 1 );
                    result = loadTrack( currentItem );
                }
            }
        }
        catch ( ClassCastException cce)
        {
            throw new IllegalArgumentException( "Not an HTTP URL" );
        }
        catch ( Throwable ex )
        {
            // Any other failure marks the track not ready, drops the player and returns false.
            track.ready = false;
            logError( "Player.run() ", ex );
            reportError( -1 );
            ex.printStackTrace( );
            player = null;
            System.gc( );
            result = false;
            loading = false;
        }
        finally
        {
            resetPreload();
        }
        return result;

    }

    private byte[] readCache( String name )
    {
        return resources.getTempStorage( ).getData( name );
    }

    /**
     * Returns the storage's success flag, which loadTrack keeps as the track's cached state.
     */
    private boolean writeCache( String name, byte[] data ) throws Exception
    {
        return resources.getTempStorage( ).putData( name, data );
    }

    /**
     * Holds threadLock while the track is obtained, then starts the player and idles in a 100 ms
     * polling loop until cancelled. Its closing block releases the player and wakes any
     * stopAndWait caller.
     */
    public final void run( )
    {
        try
        {
            if ( !cancelled )
            {
                synchronized ( threadLock )
                {
                    currentTrack = getCurrentTrack( );
                    // track already in temporary storage: play it from there
                    if ( currentTrack.cached )
                    {
                        loading = false;
                        if ( supportsContentType( currentTrack.contentType, "http" ) )
                        {
                            if ( currentTrack.data == null )
                            {
                                currentTrack.fromBytes( readCache( String.valueOf( currentTrack.id.intValue( ) )) );
                                if ( currentTrack.contentType != null )
                                {
                                    currentTrack.setTrackData( readCache( currentTrack.id.intValue( ) + " Track" ), currentTrack.contentType );
                                }
                                currentTrack.image = readCache( currentTrack.id.intValue( ) + " Image" );
                            }
                            createPlayer( new ByteArrayInputStream( currentTrack.data ), currentTrack.contentType );
                            if ( currentTrack.image != null )
                            {
                                cover = ImageUtil.createImage( currentTrack.image, 0, currentTrack.image.length );
                            }
                            else
                            {
                                 cover = defaultCover;
                            }
                        }
                        else
                        {
                            reportError( -1 );
                            String s = "Unsupported type";
                            logError( s, new RuntimeException( s ) );
                        }
                        CatalogLoader preLoad = preload;
                        int           count   = preLoad.count;
                        for ( int i = 0; i < count; i++ )
                            resetProgress( preLoad );
                    }
                    else
                        if ( !loadTrack( currentTrack ) )
                            return;
                }
            }
            // No player was created, so the handshake is completed here and waiters are released.
            if ( player == null )
            {
                synchronized ( threadLock )
                {
                    playerThread = null;
                    threadLock.notify( );
                    return;
                }
            }

            // A failed realize or start is reported as -2, but the loop below still runs so that a
            // later stop can complete.
            try
            {
                player.realize( );
                restoreMediaTime( );
                player.start( );
            }
            catch ( Exception e )
            {
                reportError( -2 );
                logError( "Player.realize1() ", e );
                e.printStackTrace( );
            }

            while ( ! cancelled )
            {
                try
                {
                    Thread.sleep( 100 );
                }
                catch ( Exception e )
                {
                }
                synchronized ( pauseLock )
                {
                    // Blocks until play() or stopAndWait() notifies, so a paused preview does not
                    // keep polling.
                    if ( paused )
                    {
                        try
                        {
                            pauseLock.wait( );
                        }
                        catch ( InterruptedException e )
                        {
                        }
                    }
                }
            }
            // After cancellation the player is closed and cleared before waiters are notified, so
            // stopAndWait returns only once the player field is null.
            player.close( );
            player = null;

            synchronized ( threadLock )
            {
                playerThread = null;
                threadLock.notify( );
            }
        }
        catch ( Throwable t )
        {
            t.printStackTrace( );
            reportError( -2 );
            AppState.getInstance().taskWorker.shutdown( );
            AppState.getInstance().taskWorker = new TaskWorker( );
        }

    }

    /**
     * Keeps the current player only if it is prefetched and paused, so play() resumes it. In every
     * other case it is stopped and play() loads whatever getCurrentTrack returns.
     */
    public final void switchTrack( PlayingTrack track )
    {
        if ( ( player == null ) || ( player.getState( ) != Player.PREFETCHED ) || !paused )
        {
            stopAndWait( );
        }
        play( );
    }

    /**
     * Moves to the next entry, wrapping from the last to 0 (size 3, index 2 gives 0). While a load
     * is running only the index changes, and loadTrack detects the new track when its fetch ends.
     */
    public final void next( )
    {
        Debug.logLine( "forward methode from RunnablePlayerDE class is call" );
        if ( currentTrack.data != null )
        {
            currentTrack.release( );
            System.gc( );
            Debug.logLine( "System.gc() is call in forward methode" );
        }
        cover = defaultCover;

        int size = ++currentIndex;
        currentIndex = size;
        if ( size >= playlist.size( ) )
        {
            currentIndex = 0;
        }
        if ( !loading )
        {
            resetPreload( );
            stopAndWait( );
            mediaTime = 0L;
            refresh();
        }
    }

    /**
     * Returns null for an empty playlist. A MenuItem entry is converted once and stored back at
     * the same index, so later calls return the same object.
     */
    public final PlayingTrack getCurrentTrack( )
    {
        int size = playlist.size( );
        PlayingTrack playingTrack = null;
        Object item = null;
        if ( size > 0 )
        {
            item = playlist.elementAt( currentIndex );
            if ( item instanceof PlayingTrack )
            {
                playingTrack = ( PlayingTrack )item;
            }
            else
            {
                if ( item instanceof MenuItem )
                {
                    playingTrack = resources.toTrack( ( MenuItem )item );
                    playlist.removeElementAt( currentIndex );
                    playlist.insertElementAt( playingTrack, currentIndex );
                }
            }
        }
        return playingTrack;

    }

    /**
     * Moves to the previous entry, wrapping from 0 to the last index (size 3 gives 2); otherwise
     * it behaves like next().
     */
    public final void previous( )
    {
        if ( currentTrack.data != null )
        {
            currentTrack.release( );
            System.gc( );
        }

        cover = defaultCover;
        int size = --currentIndex;
        currentIndex = size;
        if ( size < 0 )
        {
            currentIndex = playlist.size( ) - 1;
        }
        if ( !loading )
        {
            resetPreload( );
            stopAndWait( );
            mediaTime = 0L;
            refresh();
        }
    }

    /**
     * Brings an index into range by adding or subtracting the size repeatedly: with size 3, index
     * 4 gives 1 and -1 gives 2. Throws when the playlist is empty.
     */
    private int wrapIndex( Vector playlist, int index )
    {
        int size  = playlist.size( );
        int size1 = size;
        if ( size1 == 0 )
        {
            throw new RuntimeException( "PlayList is EMPTY" );
        }
        if ( index >= size1 )
        {
            return wrapIndex( playlist, index - size1 );
        }
        if ( index < 0 )
        {
            return wrapIndex( playlist, index + size1 );
        }
        return index;
    }

    /**
     * Replaces the playlist and resets the saved position. The position is stored as given, so it
     * must be a valid index into the vector. A null vector leaves an empty playlist at index 0.
     */
    public final void setPlaylist( int position, Vector vector )
    {
        clearPlaylist( );
        mediaTime = 0L;
        if ( vector != null )
        {
            Object object = null;
            for ( Enumeration enumeration = vector.elements( ); enumeration.hasMoreElements( ); )
            {
                object = enumeration.nextElement( );
                playlist.addElement( object );
            }

            currentIndex = position;
        }
        if ( !loading )
            resetPreload( );
    }

    /**
     * Reopens temporary storage before emptying the playlist and resetting the index to 0.
     */
    public final void clearPlaylist( )
    {
        resources.getTempStorage( ).reopen( );
        currentIndex = 0;
        playlist.removeAllElements( );
    }

    public final boolean supportsContentType( String contentType, String protocol )
    {
        return queryContentType( contentType, protocol );
    }

    /**
     * Matches by exact string equality against the supported types.
     */
    private boolean queryContentType(String contentType, String protocol)
    {
        boolean result;

        if (supportedTypes == null)
            supportedTypes = Manager.getSupportedContentTypes(protocol);

        for( int i = 0, length = supportedTypes.length ; i < length; i++ )
        {
            if ( supportedTypes[i].equals( contentType ) )
            {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    public final String getName( )
    {
        return "PLAYER";
    }

    /**
     * Returns the Player's position once it is realized or later, -1 when there is no player, and
     * 0 when it is closed or unrealized.
     */
    public final long getMediaTime( )
    {
        long mediaTime = 0L;
        if (player != null && player.getState( ) != Player.CLOSED && player.getState( ) != Player.UNREALIZED)
            mediaTime = player.getMediaTime( );
        else
            if ( player == null || player.getState( ) == Player.PREFETCHED )
                mediaTime = -1L;
        return mediaTime;
    }

    /**
     * Seeks to the saved position only when the duration is known and not shorter; durations are
     * in microseconds and -1 means unknown. Example: saved 5,000,000 with duration 30,000,000
     * seeks to 5 s. The saved value is zeroed in either case once the player is past UNREALIZED.
     */
    private long restoreMediaTime( )
    {
        long result = 0L;
        if ( (player != null ) && ( player.getState( ) > Player.UNREALIZED ) )
        {
            try
            {
                long d = getDuration( );
                if ((d > -1) && (this.mediaTime <= d))
                    result = player.setMediaTime(this.mediaTime);
                this.mediaTime = 0;
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns 0 with no player or a closed one; otherwise the Player's value, which may be -1 for
     * unknown.
     */
    public final long getDuration( )
    {
        long duration = 0L;
        if (player != null )
        {
            if ( player.getState( ) != Player.CLOSED )
                duration = player.getDuration( );
            else
                duration = 0L;
        }
        return duration;
    }

    public final int getMaxProgress( )
    {
        return 100;
    }

    public final String getNextTrackInfo( )
    {
           Debug.logLine("getNextTrackInfo methode from RunnablePlayerDE class call");
        return getTrackInfo( true );
    }

    /**
     * Returns the title of the neighbouring entry, wrapping at both ends, or null for an entry of
     * any other type.
     */
    private String getTrackInfo( boolean forward )
    {
        Debug.logLine( "getInfo methode from RunnablePlayerDE class call" );
        int index = wrapIndex( playlist, currentIndex + ( forward ? 1 : -1 ) );
        String title = null;
        Object item = null;
        item = playlist.elementAt( index );
        if ( item instanceof PlayingTrack )
        {
            title = (( PlayingTrack ) item).title;
        }
        else
        {
            if ( item instanceof MenuItem )
            {
                title = (( MenuItem ) item).text;
            }
        }
        return title;
    }

    public final String getPreviousTrackInfo( )
    {
         Debug.logLine( "getPreviousTrackInfo methode from RunnablePlayerDE class call");
        return getTrackInfo( false );

    }

    public final int getPlayerState( )
    {
        int state = 0;
        if ( player != null )

            state = player.getState( );
        return state;

    }

    /**
     * Reports progress as 100 of 100 with no source, which marks the target as complete.
     */
    private static void resetProgress( ParserListener target )
    {
        target.onAction(Constants.NONE, 100, 100);
    }

    /**
     * Completes the preload's progress first. It then chooses the message: 404 gives the
     * no-preview text, -2 in ergonomic mode the player-busy text, and anything else the global
     * error text. The message goes out wrapped in an exception.
     */
    private void reportError( int errorCode )
    {
        if ( preload != null )
        {
            int       count  = preload.count;
            for ( int i      = 0; i < count; i++ )
            {
                resetProgress( preload );
            }

        }
        Object  o       = null;
        String  message = null;
        if ( errorCode == 404 )
        {
            message = ( String )resources.getString( ( Object ) "error_no_preview" );
        }
        else
            if ( ( errorCode == -2 ) && ergonomicMode )
            {
                message = ( String )resources.getString( ( Object ) "error_walkman_runing" );
            }
            else
            {
                message = ( String )resources.getString( ( Object ) "error_global" );
            }
        o = new RuntimeException( message );
        notifyError( message, new ErrorInfo( this, ( Throwable )o, describeError( ( Throwable )o, "preview" ) ) );
    }

    /**
     * With a non-null param, which reportError always passes, the exception's own message is
     * returned; with null, the global error text is returned.
     */
    public final String describeError( Throwable ex, Object param )
    {
        String errorMessage;
        if ( param != null )
        {
           errorMessage = ( ( Throwable )ex ).getMessage( );
        }
        else
        {
            errorMessage = ( String )resources.getString( ( Object )"error_global" );
        }
        return ( String )errorMessage;
    }

    /**
     * Closes the current loader before creating a new one, so each load starts with a fresh
     * loader.
     */
    private void resetPreload( )
    {
        if ( preload != null )
        {
            preload.onClose( );
        }
        preload = new CatalogLoader( 2 );
    }

    public final boolean hasPlayer( )
    {
        if ( player != null )
            return true;

        return false;
    }

    public static final PlayerScreen getListener(PreviewPlayer player) {
        return player.listener;
    }
}

/*
 * Runs the 3D riding scene: numbered load steps build figures, track segment and pickup records,
 * camera paths, ramps, track points and a collision mesh. Each frame, update moves the rider,
 * resolves collisions and collects pickups, and render draws sky, track, rider and sparks. Steps 0
 * to 8 must run in order, since steps 1, 3 and 4 keep reading the stream opened in step 0 and
 * later steps use earlier results. update and render share segment, cursor and contactType.
 * renderMenu draws only the rider, from its own camera.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RiderListener {
    /**
     * 0x1000 is 4096, the fixed-point 1.0 used by the micro3d transforms; the ">> 12" shifts below
     * divide by it.
     */
    private static int FIXED_ONE = 0x1000;
    /**
     * Track segments: each supplies a figure, a transform and, in values, indices into
     * extendedRecords for the pickups placed on it.
     */
    private ShortArrayRecord[] shortRecords;
    /**
     * Pickups: count holds the pickup type (1 or 2 are collectable) plus the 0x1000 bit once
     * collected.
     */
    private ExtendedRecord[] extendedRecords;
    private AngularRecord[] angularRecords;
    private Figure[] figures;
    private Texture texture;
    private Rider rider;
    private BaseActor target = new BaseActor();
    private Light light;
    private Image background;
    private FigureLayout layout;
    private Effect3D effect;
    private Effect3D shadowEffect;
    private Graphics3D graphics3D;
    /**
     * Camera path that follows the rider; index 0 in selectRecord. The angular records are the
     * alternative camera views.
     */
    private AngularRecord baseRecord;
    private AngularRecord currentRecord;
    private CollisionMesh collisionMesh;
    /**
     * Index into shortRecords of the segment nearest the camera; rendering starts here and pickups
     * are checked from here.
     */
    private int segment;
    /**
     * Index along baseRecord's path nearest the rider, refined a few points at a time by
     * searchAngle.
     */
    private int cursor;
    private int[] riderPos = new int[3];
    /**
     * Rider position before the latest update, used as the point to bounce back to.
     */
    private int[] anchor = new int[3];
    /**
     * Filled by collisionMesh.getPlane with the surface point under the rider; kept from the
     * previous frame when no triangle is found.
     */
    private int[] boardPos = new int[3];
    private float[] normal = new float[4];
    private int contactType;
    private int[] tmpPos = new int[3];
    private int[] tmpPos2 = new int[3];
    private Vector3 tmpVecA = new Vector3();
    private Vector3 tmpVecB = new Vector3();
    private AffineTrans tmpTrans = new AffineTrans();
    private AffineTrans groundTrans = new AffineTrans();
    private DataInputStream inputStream;
    private Vector3D cameraOffset;
    private Vector3D lightDir;
    private Ramp[] ramps;
    private int[] trackPoints;
    private AngularRecord cameraRecord;
    private AffineTrans riderRotation;
    private int spin;
    public Random random = new Random();
    private int sparkIndex;
    /**
     * Static, so setCameraReset can request a menu camera reset before the next renderMenu
     * consumes it.
     */
    private static boolean cameraReset = false;
    /**
     * 200 spark positions as x, y, z triples (600 ints).
     */
    private int[] sparkPos;
    private int[] sparkColors;

    public RiderListener() {
        graphics3D = new Graphics3D();
        layout = new FigureLayout();
        layout.setCenter(GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1);
        // unit() rescales the vector to length 4096; this fixed offset is rotated into camera
        // space every frame to aim the light.
        cameraOffset = new Vector3D(300, 50, -1000);
        cameraOffset.unit();
        lightDir = new Vector3D(0, 0, -FIXED_ONE);
        lightDir.unit();
        light = new Light(lightDir, 4095, 2400);
        effect = new Effect3D(light, 0, false, null);
        // Identical to effect except that semi-transparency is enabled; used for pickups, the
        // board and sparks.
        shadowEffect = new Effect3D(light, 0, true, null);
        // Identity, so sparks are placed in world coordinates and only the camera transform
        // applies to them.
        groundTrans.setIdentity();
    }

    public static void setCameraReset(boolean reset) {
        RiderListener.cameraReset = reset;
    }

    /**
     * Restores the menu camera to the same pose step 8 gives it, then clears the request flag so
     * it runs once per request.
     */
    private void resetCamera() {
        layout.setCenter(GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1);
        if (GameMIDlet.smallScreen) {
            cameraRecord.setPosition(0, 270, 60);
        } else {
            cameraRecord.setPosition(0, 370, 60);
        }
        cameraRecord.lookAt(new BaseActor(), 0, 0, 4096);
        cameraRecord.setRotation(20, 4200, 50);
        cameraReset = false;
    }

    /**
     * Returns 1 when a step succeeded and more remain, 0 after the final step 8, and -1 on
     * failure. Step 0 opens the shared stream that steps 1, 3 and 4 continue reading.
     */
    public int load(int step) {
        if (step == 0) {
            try {
                background = ImageLoader.loadImage(-2147483641);
                inputStream = ImageLoader.openStream(-2147483622);
                return loadFigures(inputStream);
            } catch (Exception ex) {
                return -1;
            }
        }
        return loadStep(step, inputStream);
    }

    /**
     * Any step number not handled here leaves result at -1. Steps 7 and 8 need the stream data,
     * baseRecord and rider built in earlier steps.
     */
    private int loadStep(int step, DataInputStream stream) {
        int result = -1;
        try {
            if (step == 1) {
                short readShort = stream.readShort();
                shortRecords = new ShortArrayRecord[readShort];
                for (int k = 0; k < readShort; k++) {
                    shortRecords[k] = new ShortArrayRecord();
                    shortRecords[k].load(stream);
                }
                result = 1;
            }
            if (step == 2) {
                result = 1;
            }
            if (step == 3) {
                short readShort = stream.readShort();
                extendedRecords = new ExtendedRecord[readShort];
                for (int k = 0; k < readShort; k++) {
                    extendedRecords[k] = new ExtendedRecord();
                    extendedRecords[k].load(stream);
                    ((ExtendedRecord) extendedRecords[k]).count = stream.readByte();
                }
                result = 1;
            }
            if (step == 4) {
                short readShort = stream.readShort();
                angularRecords = new AngularRecord[readShort];
                for (int k = 0; k < readShort; k++) {
                    angularRecords[k] = new AngularRecord();
                    angularRecords[k].load(stream);
                    // Every camera record gets the same starting rotation as the base and menu
                    // cameras.
                    angularRecords[k].setRotation(20, 4200, 50);
                }
                short readShort1 = stream.readShort();
                ramps = new Ramp[readShort1];
                for (int k = 0; k < readShort1; k++) {
                    ramps[k] = new Ramp(stream);
                }
                short readShort2 = stream.readShort();
                // Track points are stored flat as x, y, z triples, so the array is three times the
                // point count.
                trackPoints = new int[readShort2 * 3];
                int k = 0;
                while (k < readShort2 * 3) {
                    trackPoints[k++] = stream.readShort();
                    trackPoints[k++] = stream.readShort();
                    trackPoints[k++] = stream.readShort();
                }
                // Step 4 reads the last data from the shared stream, so the stream is closed here
                // and later steps must not use it.
                stream.close();
                inputStream = null;
                result = 1;
            }
            if (step == 5) {
                collisionMesh = new CollisionMesh();
                collisionMesh.load();
                result = 1;
            }
            if (step == 6) {
                baseRecord = new AngularRecord();
                DataInputStream baseStream = ImageLoader.openStream(-2147483619);
                baseRecord.readBase(baseStream);
                baseRecord.setRotation(20, 4200, 50);
                result = 1;
            }
            if (step == 7) {
                rider = new Rider(this);
                rider.loadAssets();
                // selectRecord(0) needs baseRecord from step 6; placeOnTrack needs trackPoints and
                // shortRecords.
                selectRecord(0);
                placeOnTrack(0);
                initSparks();
                result = 1;
            }
            if (step == 8) {
                rider.saveState();
                cameraRecord = new AngularRecord();
                BaseActor origin = new BaseActor();
                cameraRecord.setRotation(20, 4200, 50);
                if (GameMIDlet.smallScreen) {
                    cameraRecord.setPosition(0, 270, 60);
                } else {
                    cameraRecord.setPosition(0, 370, 60);
                }
                cameraRecord.lookAt(origin, 0, 0, 4096);
                rider.setPosition(-80, 0, -120);
                riderRotation = new AffineTrans();
                // 0 tells the caller that loading is finished.
                result = 0;
            }
        } catch (Exception ex) {
            result = -1;
            // On any failure the shared stream is closed and dropped, so a later step cannot read
            // from a half-consumed stream.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            inputStream = null;
        }
        return result;
    }

    /**
     * Masking with 0xfff removes the collected bit, making every pickup collectable and drawable
     * again.
     */
    public void clearFlags() {
        for (int i = 0; i < shortRecords.length; i++) {
            ShortArrayRecord rec = shortRecords[i];
            int count = rec.count2;
            int[] values = rec.values;
            for (int j = 0; j < count; j++) {
                int idx = values[j];
                extendedRecords[idx].count &= 0xfff;
            }
        }
    }

    /**
     * Reads a figure count and then that many length-prefixed byte blocks, each built into a
     * Figure sharing one texture; 1 on success, -1 on any exception.
     */
    private int loadFigures(DataInputStream stream) {
        int result = -1;
        try {
            short readShort = stream.readShort();
            figures = new Figure[readShort];
            texture = new Texture(ImageLoader.readBytes(-2147483624), true);
            for (int i = 0; i < readShort; i++) {
                int length = stream.readInt();
                byte[] bytes = new byte[length];
                for (int k = 0; k < length; k++) {
                    bytes[k] = stream.readByte();
                }
                figures[i] = new Figure(bytes);
                figures[i].setTexture(texture);
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 0 selects the rider-following camera; n > 0 selects angularRecords[n - 1], whose fields
     * become the layout's perspective near, far and angle arguments.
     */
    public void selectRecord(int index) {
        if (index == 0) {
            currentRecord = baseRecord;
        } else {
            currentRecord = angularRecords[index - 1];
        }
        layout.setPerspective(currentRecord.baseX, currentRecord.baseY, currentRecord.angleFixed);
    }

    public Rider getRider() {
        return rider;
    }

    /**
     * The mask keeps only the low bits; with 2047 the result lies in 0..2047.
     */
    public int randomBits(int mask) {
        return random.nextInt() & mask;
    }

    /**
     * elapsed is in milliseconds; dt converts it to seconds for the rider's physics.
     */
    public void update(int elapsed) {
        float dt = elapsed / 1000.0F;
        LevelManager.tick(elapsed);
        rider.readPosition(anchor);
        rider.update(dt);
        rider.readPosition(riderPos);
        int grounded = 0;
        // States 4 and 5 count as grounded here; from these states ramp and finish surfaces bounce
        // the rider back instead of accepting a landing.
        if (rider.getState() == 4 || rider.getState() == 5) {
            grounded = 1;
        }
        // "+" binds tighter than ">>", so each coordinate is the midpoint of the old and new
        // positions; testing it catches the rider passing a ramp side between frames.
        tmpPos[0] = riderPos[0] + anchor[0] >> 1;
        tmpPos[1] = riderPos[1] + anchor[1] >> 1;
        tmpPos[2] = riderPos[2] + anchor[2] >> 1;
        int triangle = collisionMesh.findTriangle(tmpPos);
        int skipped = 0;
        if (triangle != -1) {
            contactType = collisionMesh.getPlane(triangle, boardPos, normal);
            // Side surfaces (types 20 to 30) push the rider back to anchor when the midpoint is
            // more than 60 below the surface z.
            if (contactType >= 20 && contactType <= 30 && tmpPos[2] < boardPos[2] - 60) {
                rider.bounceBack(anchor);
            }
        }
        if (skipped == 0) {
            int triangle1 = collisionMesh.findTriangle(riderPos);
            if (triangle1 != -1) {
                contactType = collisionMesh.getPlane(triangle1, boardPos, normal);
                // Type 1: within 20 above the surface z or below it, the rider lands, is posed on
                // the surface and gets the current track direction; otherwise it returns to idle.
                if (contactType == 1) {
                    if (riderPos[2] < boardPos[2] + 20) {
                        rider.endRun();
                        rider.setPoseAndSettle(boardPos, normal);
                        computeSegment(tmpVecA, tmpVecB);
                        rider.updateContact(tmpVecA, tmpVecB);
                    } else {
                        rider.returnToIdle();
                    }
                } else if (contactType == 2) {
                    rider.returnToIdle();
                    if (riderPos[2] < boardPos[2]) {
                        rider.setPoseAndAlign(boardPos, normal);
                    }
                } else if (contactType >= 30) {
                    if (riderPos[2] >= boardPos[2] - 70 && grounded == 0) {
                        if (riderPos[2] < boardPos[2]) {
                            rider.startFinish();
                            rider.setPoseAndSettle(boardPos, normal);
                        }
                    } else {
                        rider.bounceBack(anchor);
                    }
                } else if (contactType >= 20) {
                    if (riderPos[2] >= boardPos[2] - 60 && grounded == 0) {
                        if (riderPos[2] < boardPos[2]) {
                            rider.setPoseAndSettle(boardPos, normal);
                            rider.startWobble(contactType);
                            // The rider's position is projected onto the ramp, and boardPos
                            // receives that point, which the rider is moved to.
                            ramps[contactType - 20].projectPoint(boardPos, rider.getPosition());
                            rider.setPosition(boardPos[0], boardPos[1], boardPos[2]);
                        }
                    } else {
                        rider.bounceBack(anchor);
                    }
                }
            }
        }
        // boardPos is the last surface point found, or the projected ramp point, or the previous
        // frame's value if no triangle was hit.
        rider.setTranslation(boardPos);
        checkPickups(segment);
    }

    public void reset() {
        clearFlags();
        placeOnTrack(0);
    }

    public void centerOnTrack() {
        // Halves the nearest segment index and subtracts one to get a track point index; nearest
        // segment 10 gives track point 4.
        placeOnTrack((closestTrackIndex(rider) >> 1) - 1);
    }

    public void placeOnTrack(int index) {
        int offset = index * 3;
        // The offset is clamped to the first or last triple; index -1 becomes 0, and an index past
        // the end uses the last point.
        if (offset < 0) {
            offset = 0;
        } else if (offset > trackPoints.length - 3) {
            offset = trackPoints.length - 3;
        }
        rider.setPosition(trackPoints[offset], trackPoints[offset + 1], trackPoints[offset + 2] - 100);
        anchor[0] = trackPoints[offset];
        anchor[1] = trackPoints[offset + 1];
        // anchor is set to the same spot, so the next update's midpoint and bounce target are the
        // new position rather than a stale one.
        anchor[2] = trackPoints[offset + 2] - 100;
        // A full search finds the nearest path point. The local search refines it and also places
        // and aims the camera.
        cursor = searchAngle(baseRecord, rider);
        cursor = searchAngle(baseRecord, rider, cursor);
        segment = closestTrackIndex(baseRecord);
        computeSegment(tmpVecA, tmpVecB);
        rider.launch(tmpVecA);
    }

    /**
     * origin gets the path point at cursor; direction points from there toward the point three
     * steps ahead and is normalized by scaleNormalize.
     */
    private void computeSegment(Vector3 direction, Vector3 origin) {
        baseRecord.pointAt(cursor, tmpPos);
        origin.xComp = tmpPos[0];
        origin.yComp = tmpPos[1];
        origin.zComp = tmpPos[2];
        baseRecord.pointAt(cursor + 3, tmpPos2);
        direction.xComp = tmpPos2[0] - tmpPos[0];
        direction.yComp = tmpPos2[1] - tmpPos[1];
        direction.zComp = tmpPos2[2] - tmpPos[2];
        direction.scaleNormalize();
    }

    /**
     * Only segments from and from + 1 are checked, clamped to the array end. A collected pickup's
     * count becomes type | 0x1000, for example 1 to 0x1001, so it no longer equals 1 or 2 and
     * cannot fire again until clearFlags.
     */
    private void checkPickups(int from) {
        if (rider.getState() == 4) {
            return;
        }
        int to = from + 2;
        if (to > shortRecords.length) {
            to = shortRecords.length;
        }
        for (int i = from; i < to; i++) {
            ShortArrayRecord rec = shortRecords[i];
            int count = rec.count2;
            int[] values = rec.values;
            for (int k = 0; k < count; k++) {
                int idx = values[k];
                ExtendedRecord ext = extendedRecords[idx];
                if (ext.count == 1) {
                    if (ext.distanceTo(rider) < 200) {
                        ext.count |= 0x1000;
                        LevelManager.onEvent(16);
                        rider.addBoost();
                    }
                } else if (ext.count == 2 && ext.distanceTo(rider) < 250) {
                    ext.count |= 0x1000;
                    LevelManager.onEvent(15);
                    rider.fillBoost();
                }
            }
        }
    }

    /**
     * True when the camera reaches the second-to-last segment.
     */
    public boolean isLastSegment() {
        return segment == shortRecords.length - 2;
    }

    public void render(Graphics graphics) {
        drawSky(graphics);
        graphics3D.bind(graphics);
        // Only the following camera tracks the rider. A full search runs when the camera is more
        // than 5000 away, and then cursor moves locally and segment moves by at most one each
        // frame.
        if (currentRecord == baseRecord) {
            if (currentRecord.distanceTo(rider) > 5000) {
                cursor = searchAngle(baseRecord, rider);
                segment = closestTrackIndex(baseRecord);
            }
            cursor = searchAngle(baseRecord, rider, cursor);
            segment = closestNeighbor(baseRecord, segment);
        }
        // At most four segments, segment through segment + 3, are drawn, clamped to the array end.
        int end = segment + 4;
        if (end > shortRecords.length) {
            end = shortRecords.length;
        }
        AffineTrans trans = currentRecord.getTransform();
        int ox = cameraOffset.x;
        int oy = cameraOffset.y;
        int oz = cameraOffset.z;
        // Rotates cameraOffset by the camera's rotation terms, shifting by 12 to undo the 4096
        // scale, so the light keeps a fixed direction relative to the view.
        lightDir.x = (ox * trans.m00 >> 12) + (oy * trans.m01 >> 12) + (oz * trans.m02 >> 12);
        lightDir.y = (ox * trans.m01 >> 12) + (oy * trans.m11 >> 12) + (oz * trans.m12 >> 12);
        lightDir.z = (ox * trans.m02 >> 12) + (oy * trans.m21 >> 12) + (oz * trans.m22 >> 12);
        light.setDirection(lightDir);
        // Segments are drawn from the highest index down to segment.
        for (int s = end - 1; s >= segment; s--) {
            ShortArrayRecord rec = shortRecords[s];
            int figure = rec.figureIndex();
            tmpTrans.set(trans);
            tmpTrans.mul(rec.getTransform());
            layout.setAffineTrans(tmpTrans);
            graphics3D.renderFigure(figures[figure], 0, 0, layout, effect);
            int count = rec.count2;
            int[] values = rec.values;
            for (int k = 0; k < count; k++) {
                int idx = values[k];
                ExtendedRecord ext = extendedRecords[idx];
                // Records flagged with 0x1000 have been collected and are not drawn.
                if (ext.count < 4096) {
                    int extraId = ext.getExtra();
                    tmpTrans.set(trans);
                    tmpTrans.mul(ext.getTransform());
                    layout.setAffineTrans(tmpTrans);
                    graphics3D.renderFigure(figures[extraId], 0, 0, layout, shadowEffect);
                }
            }
        }
        // The board figure is drawn only while on a type 1 surface.
        if (contactType == 1) {
            tmpTrans.set(trans);
            tmpTrans.mul(rider.getRenderTransform());
            layout.setAffineTrans(tmpTrans);
            graphics3D.renderFigure(rider.boardFigure, 0, 0, layout, shadowEffect);
        }
        tmpTrans.set(trans);
        tmpTrans.mul(rider.getBodyTransform());
        layout.setAffineTrans(tmpTrans);
        graphics3D.renderFigure(rider.figure, 0, 0, layout, effect);
        renderSparks(trans);
        graphics3D.flush();
        graphics3D.release(graphics);
    }

    private void renderSparks(AffineTrans trans) {
        rider.readPosition(tmpPos);
        // New sparks spread over -1024..1023 around the rider in x and y, and from the rider's z
        // up to 2047 above it.
        int tx = tmpPos[0] - 1024;
        int ty = tmpPos[1] - 1024;
        int tz = tmpPos[2];
        // Ten new sparks are written each frame starting at sparkIndex, which steps by ten and
        // wraps to zero on reaching 190.
        int idx = sparkIndex * 3;
        for (int k = 0; k < 10; k++) {
            sparkPos[idx++] = tx + randomBits(2047);
            sparkPos[idx++] = ty + randomBits(2047);
            sparkPos[idx++] = tz + randomBits(2047);
        }
        sparkIndex += 10;
        if (sparkIndex >= 190) {
            sparkIndex = 0;
        }
        int k = 0;
        // Starts at index 2 and steps by three, so every spark's z drops by 20 per frame.
        for (int m = 2; m < 600; m += 3) {
            sparkPos[m] -= 20;
        }
        tmpTrans.set(trans);
        tmpTrans.mul(groundTrans);
        layout.setAffineTrans(tmpTrans);
        graphics3D.renderPrimitives(texture, 0, 0, layout, shadowEffect, 83898432, 200, sparkPos, sparkPos, sparkColors, sparkPos);
    }

    /**
     * Sparks start spread over -1024..1023 on each axis around the world origin. Each spark gets
     * eight color ints, all with the same pattern.
     */
    private void initSparks() {
        int i = 0;
        sparkPos = new int[600];
        for (int k = 0; k < 200; k++) {
            sparkPos[i++] = randomBits(2047) - 1024;
            sparkPos[i++] = randomBits(2047) - 1024;
            sparkPos[i++] = randomBits(2047) - 1024;
        }
        sparkColors = new int[1600];
        int j = 0;
        for (int k = 0; k < 200; k++) {
            sparkColors[j++] = 20;
            sparkColors[j++] = 20;
            sparkColors[j++] = 0;
            sparkColors[j++] = 56;
            sparkColors[j++] = 121;
            sparkColors[j++] = 63;
            sparkColors[j++] = 127;
            sparkColors[j++] = 0;
        }
    }

    /**
     * "+" binds tighter than "&", so spin wraps to an even 0..8190 and halving gives a 0..4095
     * angle: spin 8190 plus delta 4 gives 2, angle 1. The x position moves by delta / 8, leftward
     * down to -(80 + screenWidth) when RecordStorage state is 2, otherwise rightward up to -80.
     */
    public void steerRider(int delta) {
        spin = spin + delta & 0x1ffe;
        riderRotation.setRotationZ(spin >> 1);
        int zero = 0;
        int currentX = rider.transform.m03;
        int newX;
        if (RecordStorage.getState() == 2) {
            newX = Math.max(currentX - (delta >> 3), -(80 + GameMIDlet.screenWidth));
        } else {
            newX = Math.min(currentX + (delta >> 3), -80);
        }
        rider.setPosition(newX, rider.transform.m13, rider.transform.m23);
    }

    public void renderMenu(Graphics graphics) {
        graphics3D.bind(graphics);
        // Pending camera reset requests are applied here, before the camera transform is read.
        if (cameraReset) {
            resetCamera();
        }
        AffineTrans trans = cameraRecord.getTransform();
        int ox = cameraOffset.x;
        int oy = cameraOffset.y;
        int oz = cameraOffset.z;
        lightDir.x = (ox * trans.m00 >> 12) + (oy * trans.m01 >> 12) + (oz * trans.m02 >> 12);
        lightDir.y = (ox * trans.m01 >> 12) + (oy * trans.m11 >> 12) + (oz * trans.m12 >> 12);
        lightDir.z = (ox * trans.m02 >> 12) + (oy * trans.m21 >> 12) + (oz * trans.m22 >> 12);
        light.setDirection(lightDir);
        tmpTrans.set(trans);
        AffineTrans riderTrans = rider.getBodyTransform();
        // The spin from steerRider is applied to the rider's body transform before the camera
        // transform.
        riderTrans.mul(riderRotation);
        tmpTrans.mul(riderTrans);
        layout.setAffineTrans(tmpTrans);
        graphics3D.renderFigure(rider.figure, 0, 0, layout, effect);
        renderSparks(trans);
        graphics3D.flush();
        graphics3D.release(graphics);
    }

    private void drawSky(Graphics graphics) {
        AffineTrans trans = currentRecord.getTransform();
        // The camera transform's third row, divided by 4096, gives a float view axis. Its z term
        // moves the horizon: z -0.25 gives 20 - 10 = 10, and negative results clamp to 0.
        tmpVecA.setComponents(trans.m20 / 4096.0F, trans.m21 / 4096.0F, trans.m22 / 4096.0F);
        int horizon = 20 + (int) (tmpVecA.zComp * 40.0F);
        if (horizon < 0) {
            horizon = 0;
        }
        tmpVecB.setComponents(1.0F, 0.0F, 0.0F);
        float dot = tmpVecA.dot(tmpVecB);
        // The cross product with the x axis is used only for the sign test in computeSkyAngle.
        tmpVecA.cross(tmpVecB);
        int width = background.getWidth();
        int height = background.getHeight();
        // The angle covers 0..512 per full turn; "& 0x7f" wraps it to 0..127. A positive offset is
        // moved back by one image width so tiling starts at or left of x 0; angle 300 gives 44,
        // then 44 - width.
        int offsetX = (int) computeSkyAngle(dot, tmpVecA) & 0x7f;
        if (offsetX > 0) {
            offsetX -= width;
        }
        graphics.setColor(43, 136, 230);
        graphics.fillRect(0, 0, GameMIDlet.screenWidth, horizon);
        for (; offsetX < GameMIDlet.screenWidth; offsetX += width) {
            // Anchor 20 is TOP | LEFT. Tiles repeat across the full screen width.
            graphics.drawImage(background, offsetX, horizon, 20);
        }
        graphics.setColor(253, 253, 253);
        int bottom = horizon + height;
        // Below the background image, white fills the rest of the screen when any space is left.
        int remain = GameMIDlet.screenHeight - bottom;
        if (remain > 0) {
            graphics.fillRect(0, bottom, GameMIDlet.screenWidth, remain);
        }
    }

    /**
     * Maps acos from 0..π onto 0..256, and mirrors to 512 - angle when the cross product's z is
     * positive. A dot of 0 gives 128, or 384 when mirrored.
     */
    private float computeSkyAngle(float dot, Vector3 v) {
        float angle = 256.0F * arcCos(dot) / 3.1415927F;
        if (v.zComp > 0.0F) {
            angle = 512.0F - angle;
        }
        return angle;
    }

    // Series approximation of acos, with a linear fallback near +/-1.
    private float arcCos(float f) {
        // Beyond ±0.9 the slope 4.510268 makes the line meet acos at ±0.9: 4.510268 × 0.1 ≈ 0.451
        // = acos(0.9).
        if (f >= 0.9F) {
            return 4.510268F * (1.0F - f);
        }
        if (f <= -0.9F) {
            return 3.1415927F - 4.510268F * (1.0F + f);
        }
        // π/2 minus the Taylor terms of arcsine up to the 17th power.
        float x2 = f * f;
        float x3 = f * x2;
        float x5 = x2 * x3;
        float x7 = x2 * x5;
        float x9 = x2 * x7;
        float x11 = x2 * x9;
        float x13 = x2 * x11;
        float x15 = x2 * x13;
        return 1.5707964F - (f + 0.16666667F * x3 + 0.075F * x5 + 0.04464286F * x7 + 0.030381944F * x9
                + 0.022372158F * x11 + 0.017352764F * x13 + 0.013964844F * x15 + 0.011551801F * (x2 * x15));
    }

    /**
     * Checks index - 5 through index + 4 and keeps the nearest. It then projects the rider onto
     * the path step from best to best + 1, giving t as a fraction of that step, and places the
     * camera at the interpolated point ten steps back.
     */
    private int searchAngle(AngularRecord record, BaseActor actor, int index) {
        record.seek(index);
        int bestDist = record.distanceTo(actor);
        int best = index;
        int start = index + 5;
        for (int k = index - 5; k < start; k++) {
            record.seek(k);
            int dist = record.distanceTo(actor);
            if (dist < bestDist) {
                best = k;
                bestDist = dist;
            }
        }
        rider.readPosition(tmpPos);
        float rx = tmpPos[0];
        float ry = tmpPos[1];
        float rz = tmpPos[2];
        record.pointAt(best, tmpPos);
        float ax = tmpPos[0];
        float ay = tmpPos[1];
        float az = tmpPos[2];
        record.pointAt(best + 1, tmpPos);
        float bx = tmpPos[0];
        float by = tmpPos[1];
        float bz = tmpPos[2];
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float len = Util3D.sqrt((int) (dx * dx + dy * dy + dz * dz));
        float t = ((rx - ax) * (bx - ax) + (ry - ay) * (by - ay) + (rz - az) * (bz - az)) / (len * len);
        // best is capped at size - 20, so best + 10 stays inside the path.
        if (best > record.size() - 20) {
            best = record.size() - 20;
        }
        record.pointAt(best - 10, t, tmpPos);
        record.setPosition(tmpPos[0], tmpPos[1], tmpPos[2]);
        record.pointAt(best + 10, t, tmpPos2);
        float wA = 0.6F;
        float wB = 0.4F;
        float wC = 0.8F;
        float wD = 0.2F;
        // The look-at target blends 60% rider and 40% path point ten ahead in x and y, and 80% and
        // 20% in z, with the path point lowered 150. For rider x 1000 and point x 2000, mx is
        // 1400.
        float mx = rx * wA + wB * tmpPos2[0];
        float my = ry * wA + wB * tmpPos2[1];
        float mz = rz * wC + wD * (tmpPos2[2] - 150);
        target.setPosition((int) mx, (int) my, (int) mz);
        // Always aims baseRecord, whichever record was searched.
        baseRecord.lookAt(target, 0, 0, 4096);
        return best;
    }

    /**
     * Scans the whole path; ties keep the earlier index, and an empty path returns 0.
     */
    private int searchAngle(AngularRecord record, BaseActor actor) {
        int minDist = 2147483647;
        int bestIndex = 0;
        for (int i = 0; i < record.size(); i++) {
            record.seek(i);
            int dist = record.distanceTo(actor);
            if (dist < minDist) {
                bestIndex = i;
                minDist = dist;
            }
        }
        return bestIndex;
    }

    /**
     * Compares the current segment with its neighbours, clamped at both ends, so the result moves
     * at most one step per call. Ties keep the current index, then prefer next over previous.
     */
    private int closestNeighbor(BaseActor actor, int index) {
        int dist = actor.distanceTo(shortRecords[index]);
        int next = index + 1;
        if (next > shortRecords.length - 1) {
            next = shortRecords.length - 1;
        }
        int nextDist = actor.distanceTo(shortRecords[next]);
        int prev = index - 1;
        if (prev < 0) {
            prev = 0;
        }
        int prevDist = actor.distanceTo(shortRecords[prev]);
        int best = index;
        if (nextDist < dist) {
            best = next;
            dist = nextDist;
        }
        if (prevDist < dist) {
            best = prev;
        }
        return best;
    }

    /**
     * Exhaustive scan over all segments; ties keep the lower index, and 0 is returned when there
     * are none.
     */
    private int closestTrackIndex(BaseActor actor) {
        int minDist = 2147483647;
        int bestIndex = 0;
        for (int i = 0; i < shortRecords.length; i++) {
            int dist = actor.distanceTo(shortRecords[i]);
            if (dist < minDist) {
                minDist = dist;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    public void release() {
    }
}

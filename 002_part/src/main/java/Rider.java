/*
 * Drives a player-controlled rider model built on MascotCapsule 3D. It turns key events and polled
 * key states into steering, tricks and landings, and keeps a position vector whose direction and
 * length are reshaped each frame. It writes an orientation basis and a translation into the
 * inherited transform. Each update drains boost, steps position, adds a scaled copy of position to
 * the translation, rebuilds the axes from a smoothed normal, then advances the action-table
 * animation and runs one per-action or per-state handler. An integer state and an action index
 * gate which inputs and handlers apply. velocity and tempVector are scratch vectors shared by many
 * methods, so their contents depend on call order.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;

public class Rider extends BaseActor {
    /**
     * Mode gate. 0 allows continuous steering rotation, 1 accepts trick starts, 2 runs the lateral
     * wobble, 3 is entered by startFinish, 4 by startWipeout, and 5 by the crash and slide
     * starters.
     */
    private int state;
    /**
     * 0 means no steering, and 1 or 2 are the two steering directions; read by update,
     * updateLateral and setTurnDirection.
     */
    private int turnInput;
    protected Figure figure;
    protected Figure boardFigure;
    /**
     * Indexed by actionIndex (0 to 11); every index an action can reach must have its table loaded
     * before update runs.
     */
    private ActionTable[] actionTables;
    /**
     * 0 is the looping default, 1 and 2 are steering poses, 3 is wipeout, 4 to 6 are crash and
     * slide poses, 7 to 9 are held tricks that end on landing, 10 is a flip and 11 a twist.
     */
    private int actionIndex;
    /**
     * Frame position in whole frames; converted to the 1/65536 fixed point that setPosture takes.
     */
    private float animTime;
    private boolean looping;
    /**
     * Smoothed copy of surfaceNormal, used to build the axes.
     */
    private Vector3 normal;
    /**
     * Target normal set from outside; rotateAroundNormal and alignToNormal use it directly.
     */
    public Vector3 surfaceNormal;
    private Vector3 blendVector;
    private Vector3 sideAxis;
    private Vector3 forwardAxis;
    private Vector3 upAxis;
    // Motion state vectors.
    private Vector3 velocity;
    private Vector3 tempVector;
    /**
     * anchorA's direction and anchorB's point are recorded by updateContact and later pick the
     * twist direction in setActionIndex.
     */
    private Vector3 anchorB;
    private Vector3 anchorA;
    /**
     * Rider offset; a per-frame scaled copy of it is added to the transform translation.
     */
    private Vector3 position;
    /**
     * Last direction reference, reused by updateOrientation while the rider is close to the origin
     * in states 4 and 5.
     */
    private Vector3 basePosition;
    private Vector3 displacement;
    /**
     * 700 plus 400 times boost; for example, boost 0.5 gives 900.
     */
    private float maxDistance;
    /**
     * Kept in 0..1: addBoost caps it at 1, and update drains it by 0.1 per time unit down to 0.
     */
    public float boost = 0.0f;
    /**
     * Shares its rotation columns with transform; its translation is set only by setTranslation.
     */
    private AffineTrans renderTrans;
    /**
     * Extra flip, twist or tilt rotation, applied after transform in getBodyTransform and reset on
     * each action change.
     */
    private AffineTrans bodyRotation;
    private AffineTrans combinedTrans;
    /**
     * Fraction of a full turn (4096 angle units) applied by the flip, twist and tilt handlers.
     */
    private float animProgress;
    // Lateral wobble state.
    private int lateralOffset;
    private int lateralSpeed;
    private float lateralTimer;
    private float stateTimer;
    private RiderListener listener;
    /**
     * A held trick (7 to 9) ends only once this is set and its one-shot animation reaches its last
     * frame.
     */
    private boolean landingPending;
    private boolean leftTurn;
    private AffineTrans savedTrans;
    private AffineTrans savedBodyRotation;
    private float savedAnimTime;
    private int savedActionIndex;
    private int savedPosX;
    private int savedLateral;
    private int savedPosY;
    private GameCanvasHost keyInput;

    /**
     * Starts the rider 700 units out along x with both normals on +z, builds the axes at full
     * blend, and caches the key host from the running MIDlet, so GameMIDlet must already have an
     * instance.
     */
    public Rider(RiderListener listener) {
        this.savedTrans = new AffineTrans();
        this.savedBodyRotation = new AffineTrans();
        this.sideAxis = new Vector3();
        this.forwardAxis = new Vector3();
        this.upAxis = new Vector3();
        this.blendVector = new Vector3();
        this.position = new Vector3(700.0f, 0.0f, 0.0f);
        this.basePosition = new Vector3(700.0f, 0.0f, 0.0f);
        this.displacement = new Vector3(0.0f, 0.0f, 0.0f);
        this.surfaceNormal = new Vector3(0.0f, 0.0f, 1.0f);
        this.normal = new Vector3(0.0f, 0.0f, 1.0f);
        this.velocity = new Vector3();
        this.tempVector = new Vector3();
        this.anchorB = new Vector3();
        this.anchorA = new Vector3();
        (this.renderTrans = new AffineTrans()).setIdentity();
        this.bodyRotation = new AffineTrans();
        this.combinedTrans = new AffineTrans();
        this.bodyRotation.setIdentity();
        this.maxDistance = 700.0f;
        this.listener = listener;
        updateOrientation(1.0f);
        this.keyInput = GameMIDlet.getInstance().getKeyInput();
    }

    /**
     * Loads both figures, the twelve action tables and the rider texture by resource id; any
     * exception ends loading quietly, leaving the remaining slots unset.
     */
    public void loadAssets() {
        try {
            this.figure = new Figure(ImageLoader.readBytes(-2147483618));
            this.boardFigure = new Figure(ImageLoader.readBytes(-2147483617));
            (this.actionTables = new ActionTable[12])[0] = new ActionTable(ImageLoader.readBytes(-2147483614));
            this.actionTables[1] = new ActionTable(ImageLoader.readBytes(-2147483607));
            this.actionTables[2] = new ActionTable(ImageLoader.readBytes(-2147483606));
            this.actionTables[7] = new ActionTable(ImageLoader.readBytes(-2147483611));
            this.actionTables[8] = new ActionTable(ImageLoader.readBytes(-2147483605));
            this.actionTables[9] = new ActionTable(ImageLoader.readBytes(-2147483608));
            this.actionTables[11] = new ActionTable(ImageLoader.readBytes(-2147483609));
            this.actionTables[10] = new ActionTable(ImageLoader.readBytes(-2147483616));
            this.actionTables[3] = new ActionTable(ImageLoader.readBytes(-2147483613));
            this.actionTables[4] = new ActionTable(ImageLoader.readBytes(-2147483615));
            this.actionTables[5] = new ActionTable(ImageLoader.readBytes(-2147483610));
            this.actionTables[6] = new ActionTable(ImageLoader.readBytes(-2147483612));
            final Texture texture = new Texture(ImageLoader.readBytes(-2147483623), true);
            this.figure.setTexture(texture);
        } catch (Exception ex) {
        }
    }

    /**
     * In state 1, the MIDP digit key codes 49, 50, 51, 55 and 57 (keys 1, 2, 3, 7 and 9) start
     * tricks 7 to 11. Outside state 1, presses steer or call addPenalty, which acts only in states
     * 0, 2 and 3.
     */
    public void onKeyPressed(final int n, final int n2) {
        if (this.state == 1) {
            if (n == 49) {
                this.beginTurn(7);
            } else if (n == 50) {
                this.beginTurn(8);
            } else if (n == 51 || n2 == 8) {
                this.beginTurn(9);
            } else if (n == 55) {
                this.beginTurn(10);
            } else if (n == 57 || n == 9) {
                this.beginTurn(11);
            }
        } else if (n2 == 2 || n == 52) {
            this.setTurnDirection(1);
        } else if (n2 == 8 || n == 53 || n == 10) {
            this.addPenalty();
        } else if (n2 == 5 || n == 54) {
            this.setTurnDirection(2);
        }
    }

    /**
     * In states 1 to 3, releases mark held tricks for landing; in other states they clear
     * steering. altControls swaps which codes count.
     */
    public void onKeyReleased(final int n, final int n2) {
        if (!GameMIDlet.altControls) {
            if ((this.state == 1 || this.state == 2) || this.state == 3) {
                if ((n2 == 2 || n2 == 6 || n2 == 1) || n2 == 8) {
                    this.markLanding();
                } else if (n == 55 || n == 52 || n == 49) {
                    this.markLanding();
                }
            } else if (n2 == 6 || n == 48) {
                this.setTurnDirection(0);
            } else if (n2 == 1 || n == 50) {
                this.setTurnDirection(0);
            }
        } else if ((this.state == 1 || this.state == 2) || this.state == 3) {
            if ((n2 == 1 || n2 == 2 || n2 == 5) || n2 == 8) {
                this.markLanding();
            } else if (n == 49 || n == 50 || n == 51) {
                this.markLanding();
            }
        } else if (n2 == 2 || n == 52) {
            this.setTurnDirection(0);
        } else if (n2 == 5 || n == 54) {
            this.setTurnDirection(0);
        }
    }

    /**
     * Polled pairs of held key bits also start tricks in state 1. The first matching pair wins, so
     * when more bits are held the earlier branches take priority; beginTurn ignores the call while
     * a trick above index 2 plays.
     */
    private void handleKeyStates() {
        if (this.state == 1) {
            final int keyStates = this.keyInput.getKeyStates();
            if (!GameMIDlet.altControls) {
                if ((keyStates & 0x4) != 0x0 && (keyStates & 0x40) != 0x0) {
                    this.beginTurn(7);
                } else if ((keyStates & 0x4) != 0x0 && (keyStates & 0x2) != 0x0) {
                    this.beginTurn(8);
                } else if ((keyStates & 0x20) != 0x0 && (keyStates & 0x2) != 0x0) {
                    this.beginTurn(11);
                } else if ((keyStates & 0x20) != 0x0 && (keyStates & 0x40) != 0x0) {
                    this.beginTurn(10);
                }
            } else if ((keyStates & 0x4) != 0x0 && (keyStates & 0x2) != 0x0) {
                this.beginTurn(7);
            } else if ((keyStates & 0x20) != 0x0 && (keyStates & 0x2) != 0x0) {
                this.beginTurn(8);
            } else if ((keyStates & 0x20) != 0x0 && (keyStates & 0x40) != 0x0) {
                this.beginTurn(11);
            } else if ((keyStates & 0x4) != 0x0 && (keyStates & 0x40) != 0x0) {
                this.beginTurn(10);
            }
        }
    }

    /**
     * The returned key states are discarded; only the call's own effect on the key host matters.
     */
    public void pollInput() {
        this.keyInput.getKeyStates();
    }

    /**
     * Returns input to neutral after a mode change by clearing steering and marking any held trick
     * so it can finish.
     */
    public void resync() {
        if (this.turnInput != 0) {
            this.setTurnDirection(0);
        }
        if (this.actionIndex == 7 || this.actionIndex == 8 || this.actionIndex == 9) {
            this.markLanding();
        }
        this.pollInput();
    }

    /**
     * The input is always stored, but the steering pose and its event change only in state 0 while
     * the action is 0 to 2.
     */
    public void setTurnDirection(final int n) {
        this.turnInput = n;
        if (this.actionIndex <= 2 && this.state == 0) {
            if (this.turnInput == 1) {
                this.setActionIndex(1);
                LevelManager.onEvent(1);
            } else if (this.turnInput == 2) {
                this.setActionIndex(2);
                LevelManager.onEvent(2);
            } else if (this.turnInput == 0) {
                this.setActionIndex(0);
            }
        }
    }

    /**
     * Per-frame step, where n is the elapsed time. maxDistance is computed from boost before boost
     * drains, and position is moved before its scaled copy enters the translation.
     */
    public synchronized void update(final float n) {
        this.maxDistance = 700.0f + 400.0f * this.boost;
        this.handleKeyStates();
        if (this.state == 0) {
            if (this.turnInput == 1) {
                this.rotateAroundNormal(-1000.0f * n);
            } else if (this.turnInput == 2) {
                this.rotateAroundNormal(1000.0f * n);
            }
        } else if (this.state == 2) {
            this.updateLateral(this.turnInput, n);
        }
        this.boost -= 0.1f * n;
        if (this.boost < 0.0f) {
            this.boost = 0.0f;
        }
        // Position drifts 700 per time unit along -z. displacement is then rescaled by n in place
        // before being added, so it keeps shrinking each frame until updateContact sets it again.
        this.position.zComp -= 700.0f * n;
        this.displacement.scale(n);
        this.position.add(this.displacement);
        // The translation advances by position times n, truncated per axis to int; for example,
        // position (700,0,-35) with n = 0.05 adds (35,0,-1).
        this.velocity.copyFrom(this.position);
        this.velocity.scale(n);
        final AffineTrans transform = this.transform;
        transform.m03 += (int)this.velocity.xComp;
        final AffineTrans transform2 = this.transform;
        transform2.m13 += (int)this.velocity.yComp;
        final AffineTrans transform3 = this.transform;
        transform3.m23 += (int)this.velocity.zComp;
        this.updateOrientation(n);
        this.updateAnimation(n);
    }

    private void updateAnimation(final float n) {
        // The figure is posed at the current frame before time advances at 25 frames per time
        // unit. n3 is the frame count from the table's 1/65536 value: with 20 frames, a looping
        // action wraps after frame 19, and a one-shot action holds at 19 and sets b.
        final int n2 = (int)(this.animTime * 65536.0);
        this.figure.setPosture(this.actionTables[this.actionIndex], 0, n2);
        final float n3 = (float)this.actionTables[this.actionIndex].getNumFrames(0) / 65536.0f;
        this.animTime += 25.0f * n;
        boolean b = false;
        if (this.animTime > n3 - 1.0f) {
            if (this.looping) {
                this.animTime = 0.0f;
            } else {
                this.animTime = n3 - 1.0f;
                b = true;
            }
        }
        // Exactly one handler runs per frame, in this priority: state 5, held tricks, flip, twist,
        // state 4, state 2, then the steering poses.
        if (this.state == 5) {
            this.updateAir(n);
        } else if (this.actionIndex >= 7 && this.actionIndex <= 9) {
            this.checkLanding(b);
        } else if (this.actionIndex == 10) {
            this.updateFlip(n);
        } else if (this.actionIndex == 11) {
            this.updateTwist(n);
        } else if (this.state == 4) {
            this.updateSlide(n);
        } else if (this.state == 2) {
            this.updateRecover(n);
        } else if (this.actionIndex <= 2) {
            this.updateReturn(n);
        }
    }

    /**
     * Rotates about x by animProgress of a turn. Progress grows 0.7 per time unit, so a full flip
     * ends after about 1.43 units, and endAnimation then restores the default action.
     */
    private void updateFlip(final float n) {
        this.animProgress += n * 0.7f;
        final int n2 = (int)(this.animProgress * 4096.0f);
        this.bodyRotation.rotationX(-n2);
        if (this.animProgress > 1.0f) {
            this.endAnimation();
        }
    }

    /**
     * One full turn about z per time unit, in the direction chosen by leftTurn.
     */
    private void updateTwist(final float n) {
        this.animProgress += n;
        final int n2 = this.leftTurn ? ((int)(-this.animProgress * 4096.0f)) : ((int)(this.animProgress * 4096.0f));
        this.bodyRotation.rotationZ(n2);
        if (this.animProgress > 1.0f) {
            this.endAnimation();
        }
    }

    private void checkLanding(final boolean b) {
        if (this.landingPending && b) {
            this.endAnimation();
        }
    }

    /**
     * Pulls x and y toward the origin and tilts about y, capped at 0.25 turn (1024 units). Once
     * stateTimer passes 2, the listener is asked to re-center on every later frame.
     */
    private void updateSlide(final float n) {
        this.updatePhysics(n);
        final int n2 = (int)(this.animProgress * 4096.0f);
        this.bodyRotation.rotationY(-n2);
        this.animProgress += n;
        if (this.animProgress > 0.25f) {
            this.animProgress = 0.25f;
        }
        this.stateTimer += n;
        if (this.stateTimer > 2.0f) {
            this.listener.centerOnTrack();
        }
    }

    /**
     * Tilt about z grows toward a cap of 0.13 turn, which truncates to 532 units.
     */
    private void updateRecover(final float n) {
        this.animProgress += n;
        if (this.animProgress > 0.13f) {
            this.animProgress = 0.13f;
        }
        final int n2 = (int)(this.animProgress * 4096.0f);
        this.bodyRotation.rotationZ(-n2);
    }

    /**
     * Unwinds the tilt at one unit per time unit. A value that dips below zero is still applied
     * for one frame, then reset to 0 on the next frame.
     */
    private void updateReturn(final float n) {
        if (this.animProgress > 0.0f) {
            this.animProgress -= n;
        } else {
            this.animProgress = 0.0f;
        }
        final int n2 = (int)(this.animProgress * 4096.0f);
        this.bodyRotation.rotationZ(-n2);
    }

    private void updateAir(final float n) {
        this.updatePhysics(n);
    }

    /**
     * Moves x and y toward the origin by min(5n,1) of their value, leaving z alone; n = 0.1 halves
     * them, and n of 0.2 or more zeroes them. This overwrites the velocity scratch.
     */
    private void updatePhysics(final float n) {
        this.velocity.copyFrom(this.position);
        float n2 = n * 5.0f;
        if (n2 > 1.0f) {
            n2 = 1.0f;
        }
        this.velocity.scale(-n2);
        this.velocity.zComp = 0.0f;
        this.position.add(this.velocity);
    }

    /**
     * Returns one shared instance that is overwritten on each call: transform multiplied by
     * bodyRotation.
     */
    public AffineTrans getBodyTransform() {
        this.combinedTrans.set(this.transform);
        this.combinedTrans.mul(this.bodyRotation);
        return this.combinedTrans;
    }

    /**
     * For example, 0.9 plus 0.2 gives 1.1, which is capped to 1.
     */
    public void addBoost() {
        this.boost += 0.2f;
        if (this.boost > 1.0f) {
            this.boost = 1.0f;
        }
    }

    public void fillBoost() {
        this.boost = 1.0f;
    }

    // Rotates the position vector around the surface normal by the given angle.
    private void rotateAroundNormal(final float n) {
        // Masks the angle into 0..4095 and negates it. For example, n = -50 masks to 4046 and
        // gives -4046, the same direction as +50 units; Util3D returns sine and cosine scaled by
        // 4096.
        final int n2 = -((int)n & 0xFFF);
        final float n3 = Util3D.cos(n2) / 4096.0f;
        final float n4 = Util3D.sin(n2) / 4096.0f;
        final float n5 = 1.0f - n3;
        this.surfaceNormal.normalize();
        final float xComp = this.surfaceNormal.xComp;
        final float yComp = this.surfaceNormal.yComp;
        final float zComp = this.surfaceNormal.zComp;
        // Rotation matrix about the unit surface normal (Rodrigues form), row by row.
        final float n6 = n5 * xComp * xComp + n3;
        final float n7 = n5 * xComp * yComp - n4 * zComp;
        final float n8 = n5 * xComp * zComp + n4 * yComp;
        final float n9 = n5 * xComp * yComp + n4 * zComp;
        final float n10 = n5 * yComp * yComp + n3;
        final float n11 = n5 * yComp * zComp - n4 * xComp;
        final float n12 = n5 * xComp * zComp - n4 * yComp;
        final float n13 = n5 * yComp * zComp + n4 * xComp;
        final float n14 = n5 * zComp * zComp + n3;
        // Rotates the unit direction and then restores the original length, so only the direction
        // changes.
        final float length = this.position.length();
        this.position.normalize();
        final float xComp2 = this.position.xComp;
        final float yComp2 = this.position.yComp;
        final float zComp2 = this.position.zComp;
        this.position.setComponents(xComp2 * n6 + yComp2 * n7 + zComp2 * n8, xComp2 * n9 + yComp2 * n10 + zComp2 * n11, xComp2 * n12 + yComp2 * n13 + zComp2 * n14);
        this.position.scale(length);
    }

    /**
     * Sets the base-class position from integers, stores the new surface normal, then removes the
     * part of position along it.
     */
    public void setPoseAndAlign(final int[] array, final float[] array2) {
        this.setPosition(array[0], array[1], array[2]);
        this.surfaceNormal.setComponents(array2[0], array2[1], array2[2]);
        this.alignToNormal();
    }

    /**
     * Replaces position's direction with forwardAxis × surfaceNormal, keeps its length and caps it
     * at maxDistance; forwardAxis is whatever the last updateOrientation left.
     */
    public void setPoseAndSettle(final int[] array, final float[] array2) {
        this.setPosition(array[0], array[1], array[2]);
        this.surfaceNormal.setComponents(array2[0], array2[1], array2[2]);
        final float length = this.position.length();
        this.velocity.copyFrom(this.position);
        this.velocity.scaleNormalize();
        this.tempVector.copyFrom(this.normal);
        this.tempVector.cross(this.velocity);
        this.tempVector.scaleNormalize();
        this.position.copyFrom(this.forwardAxis);
        this.position.cross(this.surfaceNormal);
        this.position.scaleNormalize();
        this.position.scale(length);
        this.clampDistance();
    }

    /**
     * While v points the same way as position, displacement becomes position's direction scaled by
     * their dot product, plus the current velocity scratch; otherwise it is cleared. For example,
     * v (0.5,0,0) and position (700,0,0) give 350 along x before velocity is added.
     */
    public void updateContact(final Vector3 v, final Vector3 v2) {
        this.anchorA.copyFrom(v);
        this.anchorB.copyFrom(v2);
        final float dot = v.dot(this.position);
        if (dot > 0.0f) {
            this.displacement.copyFrom(this.position);
            this.displacement.scaleNormalize();
            this.displacement.scale(dot);
            this.displacement.add(this.velocity);
        } else {
            this.displacement.setComponents(0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Removes position's component along surfaceNormal, exactly so only for a unit normal because
     * the dot uses the raw vector. For example, normal (0,0,1) turns (700,0,50) into (700,0,0).
     */
    private void alignToNormal() {
        final float n = -this.surfaceNormal.dot(this.position);
        this.velocity.copyFrom(this.surfaceNormal);
        this.velocity.normalize();
        this.velocity.scale(n);
        this.position.add(this.velocity);
    }

    /**
     * With maxDistance 700, a length of 900 is rescaled to 700; shorter vectors keep their length.
     */
    private void clampDistance() {
        float length = this.position.length();
        if (length > this.maxDistance) {
            length = this.maxDistance;
        }
        this.position.scaleNormalize();
        this.position.scale(length);
    }

    public Vector3 getPosition() {
        return this.position;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Blends normal toward surfaceNormal by min(10n,1), halfway at n = 0.05. Then forward = normal
     * × direction, up = forward × normal and side = forward × up. Each axis fills one column of
     * both transforms in 4096 fixed point, with up and side negated; translations are untouched.
     */
    private void updateOrientation(final float n) {
        float n2 = n * 10.0f;
        if (n2 > 1.0f) {
            n2 = 1.0f;
        }
        this.blendVector.copyFrom(this.surfaceNormal);
        this.blendVector.subtract(this.normal);
        this.blendVector.scale(n2);
        this.normal.add(this.blendVector);
        this.normal.scaleNormalize();
        // A short position vector's direction swings with small moves, so in states 4 and 5 the
        // direction recorded farther out is reused.
        if ((this.state == 4 || this.state == 5) && this.position.length() < 200.0f) {
            this.velocity.copyFrom(this.basePosition);
        } else {
            this.basePosition.copyFrom(this.position);
            this.velocity.copyFrom(this.position);
        }
        this.velocity.scaleNormalize();
        this.forwardAxis.copyFrom(this.normal);
        this.forwardAxis.cross(this.velocity);
        this.forwardAxis.scaleNormalize();
        this.upAxis.copyFrom(this.forwardAxis);
        this.upAxis.cross(this.normal);
        this.upAxis.scaleNormalize();
        this.sideAxis.copyFrom(this.forwardAxis);
        this.sideAxis.cross(this.upAxis);
        this.sideAxis.scaleNormalize();
        final int n3 = (int)(this.forwardAxis.xComp * 4096.0f);
        final int n4 = (int)(this.forwardAxis.yComp * 4096.0f);
        final int n5 = (int)(this.forwardAxis.zComp * 4096.0f);
        this.transform.m00 = n3;
        this.transform.m10 = n4;
        this.transform.m20 = n5;
        this.renderTrans.m00 = n3;
        this.renderTrans.m10 = n4;
        this.renderTrans.m20 = n5;
        final int n6 = (int)(this.upAxis.xComp * -4096.0f);
        final int n7 = (int)(this.upAxis.yComp * -4096.0f);
        final int n8 = (int)(this.upAxis.zComp * -4096.0f);
        this.transform.m01 = n6;
        this.transform.m11 = n7;
        this.transform.m21 = n8;
        this.renderTrans.m01 = n6;
        this.renderTrans.m11 = n7;
        this.renderTrans.m21 = n8;
        final int n9 = (int)(this.sideAxis.xComp * -4096.0f);
        final int n10 = (int)(this.sideAxis.yComp * -4096.0f);
        final int n11 = (int)(this.sideAxis.zComp * -4096.0f);
        this.transform.m02 = n9;
        this.transform.m12 = n10;
        this.transform.m22 = n11;
        this.renderTrans.m02 = n9;
        this.renderTrans.m12 = n10;
        this.renderTrans.m22 = n11;
    }

    public void setTranslation(final int[] array) {
        this.renderTrans.m03 = array[0];
        this.renderTrans.m13 = array[1];
        this.renderTrans.m23 = array[2];
    }

    public AffineTrans getRenderTransform() {
        return this.renderTrans;
    }

    /**
     * Only in state 1 while the action is 0 to 2, so a running trick cannot be replaced. Clearing
     * landingPending means a new release is needed to land.
     */
    public void beginTurn(final int n) {
        if (this.state == 1 && this.actionIndex <= 2) {
            this.landingPending = false;
            this.setActionIndex(n);
            LevelManager.onEvent(n);
        }
    }

    /**
     * Ignored in state 4 so the wipeout pose stays; otherwise reports a level step and returns to
     * the looping default.
     */
    public void endAnimation() {
        if (this.state != 4) {
            LevelManager.onLevelStep();
            this.animProgress = 0.0f;
            this.bodyRotation.setIdentity();
            this.setActionIndex(0);
        }
    }

    public void markLanding() {
        this.landingPending = true;
    }

    /**
     * Enters state 1 facing +z with the rider 700 units along v. v itself is normalized and
     * scaled, so the caller's vector changes: (3,4,0) becomes (420,560,0).
     */
    public void launch(final Vector3 v) {
        this.state = 1;
        this.setActionIndex(0);
        this.surfaceNormal.setComponents(0.0f, 0.0f, 1.0f);
        this.normal.setComponents(0.0f, 0.0f, 1.0f);
        v.normalize();
        v.scale(700.0f);
        this.position.copyFrom(v);
        this.basePosition.copyFrom(v);
        this.updateOrientation(1.0f);
        this.boost = 0.0f;
        this.resync();
    }

    /**
     * The crash and slide starters set actionIndex directly, bypassing setActionIndex's twist
     * check and looping rule. All three use state 5; the crashes loop, and the slide (index 4)
     * plays once.
     */
    public void startCrashLeft() {
        this.state = 5;
        this.animProgress = 0.0f;
        this.bodyRotation.setIdentity();
        this.animTime = 0.0f;
        this.actionIndex = 6;
        this.looping = true;
    }

    public void startCrashRight() {
        this.state = 5;
        this.animProgress = 0.0f;
        this.bodyRotation.setIdentity();
        this.animTime = 0.0f;
        this.actionIndex = 5;
        this.looping = true;
    }

    public void startSlide() {
        this.state = 5;
        this.animProgress = 0.0f;
        this.bodyRotation.setIdentity();
        this.animTime = 0.0f;
        this.actionIndex = 4;
        this.looping = false;
    }

    /**
     * States 1, 4 and 5 are left unchanged. Leaving 2 or 3 reports a level step, and any steering
     * is cleared.
     */
    public void returnToIdle() {
        if (this.state != 4 && this.state != 1 && this.state != 5) {
            if (this.state == 2 || this.state == 3) {
                LevelManager.onLevelStep();
            }
            this.state = 1;
            if (this.turnInput != 0) {
                this.setTurnDirection(0);
            }
        }
    }

    /**
     * Ending a run mid-trick (7 to 11) causes a wipeout; otherwise state 0 resumes. In every case
     * input is polled.
     */
    public void endRun() {
        if (this.state == 1) {
            if (this.actionIndex >= 7 && this.actionIndex <= 11) {
                this.startWipeout();
            } else {
                LevelManager.resetState();
                this.state = 0;
            }
        }
        this.pollInput();
    }

    /**
     * Cancels a running flip so its rotation stops before state 3; other actions keep playing.
     */
    public void startFinish() {
        if (this.state != 3) {
            if (this.actionIndex == 10) {
                this.animProgress = 0.0f;
                this.bodyRotation.setIdentity();
                this.setActionIndex(0);
            }
            LevelManager.onEvent(13);
            this.state = 3;
        }
    }

    /**
     * Enters state 2 with offset 0 and a random initial drift of ±70 per time unit; calling it
     * while already in state 2 does nothing.
     */
    public void startWobble(final int n) {
        if (this.state != 2) {
            if (this.actionIndex == 10) {
                this.animProgress = 0.0f;
                this.bodyRotation.setIdentity();
                this.setActionIndex(0);
            }
            LevelManager.pushSeq(n);
            LevelManager.onEvent(14);
            this.state = 2;
            this.lateralOffset = 0;
            if (this.listener.randomBits(1) == 0) {
                this.lateralSpeed = -70;
            } else {
                this.lateralSpeed = 70;
            }
            this.lateralTimer = 0.0f;
        }
    }

    /**
     * For example, position (500,0,0) becomes (-350,0,0) before the wipeout starts.
     */
    public void bounceBack(final int[] array) {
        this.setPosition(array[0], array[1], array[2]);
        if (this.state != 4) {
            this.position.scale(-0.7f);
            this.startWipeout();
        }
    }

    /**
     * Wipeout starts only from states other than 4 and 5; it zeroes boost and the timers, and
     * input is polled in every case.
     */
    public void startWipeout() {
        if (this.state != 4 && this.state != 5) {
            LevelManager.resetCounters();
            this.setActionIndex(3);
            this.state = 4;
            this.bodyRotation.setIdentity();
            this.animProgress = 0.0f;
            this.stateTimer = 0.0f;
            this.boost = 0.0f;
        }
        this.pollInput();
    }

    /**
     * Every action change restarts the animation and clears bodyRotation; only index 0 loops.
     */
    public void setActionIndex(final int actionIndex) {
        this.animProgress = 0.0f;
        this.bodyRotation.setIdentity();
        this.animTime = 0.0f;
        this.actionIndex = actionIndex;
        this.looping = (actionIndex == 0);
        if (this.actionIndex == 11) {
            this.velocity.copyFrom(this.anchorA);
            this.velocity.zComp = 0.0f;
            // For the twist, z = ax·dy − ay·dx, where (ax,ay) is anchorA and (dx,dy) is the offset
            // from anchorB to the translation. For example, anchorA (1,0) and offset (0,5) give 5,
            // so leftTurn is set and the twist turns negative.
            final float n = this.transform.m03 - this.anchorB.xComp;
            final float n2 = this.transform.m13 - this.anchorB.yComp;
            this.tempVector.setComponents(n, n2, 0.0f);
            this.velocity.cross(this.tempVector);
            if (this.velocity.zComp > 0.0f) {
                this.leftTurn = true;
            } else {
                this.leftTurn = false;
            }
        }
    }

    /**
     * Only in states 0, 2 and 3. It lifts the translation by 20 and position.z by 500 or 345, then
     * returnToIdle moves to state 1.
     */
    public void addPenalty() {
        if (this.state == 0 || this.state == 2 || this.state == 3) {
            final AffineTrans transform = this.transform;
            transform.m23 += 20;
            if (this.state == 2 || this.state == 3) {
                this.position.zComp += 500.0f;
            } else {
                this.position.zComp += 345.0f;
            }
            this.returnToIdle();
        }
    }

    /**
     * Drift rerolls to ±70 every 2 time units, and steering adds ±200 per time unit. The int
     * truncation drops small steps: at n = 0.01, the 0.7 from drift adds nothing.
     */
    private void updateLateral(final int turnInput, final float n) {
        this.lateralTimer += n;
        if (this.lateralTimer > 2.0f) {
            this.lateralTimer = 0.0f;
            if (this.listener.randomBits(1) == 0) {
                this.lateralSpeed = -70;
            } else {
                this.lateralSpeed = 70;
            }
        }
        this.lateralOffset += (int)(this.lateralSpeed * n);
        if (turnInput == 1) {
            this.lateralOffset = (int)(this.lateralOffset - 200.0f * n);
        } else if (turnInput == 2) {
            this.lateralOffset = (int)(this.lateralOffset + 200.0f * n);
        }
        // Reaching ±100 clamps the offset, nudges position by a fifth of its xy perpendicular, and
        // calls addPenalty, which leaves state 2.
        if (this.lateralOffset < -100) {
            this.lateralOffset = -100;
            this.velocity.setComponents(-this.position.yComp, this.position.xComp, 0.0f);
            this.velocity.scale(0.2f);
            this.position.add(this.velocity);
            this.addPenalty();
        } else if (this.lateralOffset > 100) {
            this.lateralOffset = 100;
            this.velocity.setComponents(this.position.yComp, -this.position.xComp, 0.0f);
            this.velocity.scale(0.2f);
            this.position.add(this.velocity);
            this.addPenalty();
        }
    }

    public int getLateralOffset() {
        return this.lateralOffset;
    }

    /**
     * Must run before restoreState. Stores the transforms, translation and animation, then poses
     * the rider at rest at a fixed spot with no rotation.
     */
    public void saveState() {
        this.savedTrans.set(this.transform);
        this.savedBodyRotation.set(this.bodyRotation);
        this.savedPosX = this.transform.m03;
        this.savedLateral = this.transform.m13;
        this.savedPosY = this.transform.m23;
        this.savedAnimTime = this.animTime;
        this.savedActionIndex = this.actionIndex;
        this.bodyRotation.setIdentity();
        this.transform.setIdentity();
        this.setPosition(-80, 0, -120);
        this.figure.setPosture(this.actionTables[0], 0, 0);
    }

    /**
     * Puts back what saveState stored, reposes the figure at the saved frame, and re-neutralizes
     * input.
     */
    public void restoreState() {
        this.transform.set(this.savedTrans);
        this.bodyRotation.set(this.savedBodyRotation);
        this.transform.m03 = this.savedPosX;
        this.transform.m13 = this.savedLateral;
        this.transform.m23 = this.savedPosY;
        this.animTime = this.savedAnimTime;
        this.actionIndex = this.savedActionIndex;
        this.figure.setPosture(this.actionTables[this.actionIndex], 0, (int)(this.animTime * 65536.0));
        this.resync();
    }
}

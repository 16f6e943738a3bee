/*
 * Loads a sprite animation from a binary stream and draws one frame of it by clipping and blitting
 * parts of a shared image. The data has three layers: rectangles of image parts, frames that place
 * parts at offsets, and sequences of timed frame references. load must run first, since every
 * array starts null. getSequenceFrame turns a sequence step into a frame index, and drawFrame
 * walks that frame's part entries. For each part it combines the whole-frame flips with the part's
 * own mirror bits, then drawPart shifts the full image so only the wanted rectangle shows through
 * the clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /**
     * One byte per sequence, read after that sequence's step data; no method in this class reads
     * it.
     */
    public byte[] sequenceFlags;
    /**
     * Four slots per sequence at i*4 to i*4+3, filled from the sequence's extra shorts; unfilled
     * slots stay 0.
     */
    public short[] sequenceParams;

    /**
     * Step count per sequence; stored as a byte but always read back with & 0xFF, so 0 to 255
     * steps.
     */
    public byte[] sequenceLengths;
    /**
     * Two bytes per step: the frame index, then the step's duration in ticks, which
     * Player2.advanceFrame compares against its timer.
     */
    public byte[][] sequenceData;

    /**
     * Four bytes per frame at offset frame*4, read from the stream but not used by drawFrame.
     */
    public byte[] frameOffsetsX;
    public byte[] frameOffsetsY;
    /**
     * Per frame, four bytes per placed part: part index, mirror bits (bit 0 horizontal, bit 1
     * vertical), then signed x and y offsets from the anchor.
     */
    public byte[][] frameData;

    /**
     * x, y, width and height of each part in the image, four shorts per part, each 0 to 255.
     */
    public short[] partRects;

    public final void load(DataInputStream in) throws Exception {
        // Header values are read only to keep the stream aligned with the records that follow.
        in.readUnsignedShort(); // unused
        in.readUnsignedShort(); // unused

        int numParts = in.readUnsignedShort();
        // Part p occupies partRects[4p..4p+3]; part 3, for example, is at 12 to 15.
        partRects = new short[numParts * 4];
        for (int i = 0; i < numParts; i++) {
            partRects[4 * i]     = (short)(in.readByte() & 0xFF);
            partRects[4 * i + 1] = (short)(in.readByte() & 0xFF);
            partRects[4 * i + 2] = (short)(in.readByte() & 0xFF);
            partRects[4 * i + 3] = (short)(in.readByte() & 0xFF);
        }

        int numFrames = in.readUnsignedShort();
        frameOffsetsX = new byte[numFrames * 4];
        frameOffsetsY = new byte[numFrames * 4];
        frameData = new byte[numFrames][];

        for (int i = 0; i < numFrames; i++) {
            in.readUnsignedByte(); // unused
            int subframes = in.readUnsignedByte();
            // The part count is an unsigned byte, so a frame holds at most 255 parts.
            frameData[i] = new byte[subframes * 4];
            in.readFully(frameData[i], 0, subframes * 4);
            // i << 2 equals i * 4, the start of this frame's four offset bytes.
            in.readFully(frameOffsetsX, i << 2, 4);
            in.readFully(frameOffsetsY, i << 2, 4);
        }

        int numSeqs = in.readUnsignedShort();
        sequenceLengths = new byte[numSeqs];
        sequenceData = new byte[numSeqs][];
        sequenceFlags = new byte[numSeqs];
        sequenceParams = new short[4 * numSeqs];

        for (int i = 0; i < numSeqs; i++) {
            // Byte count of the rest of the record: one length byte, two bytes per step, one flag
            // byte, then two bytes per extra parameter.
            int params = in.readUnsignedByte();
            int length = in.readUnsignedByte() & 0xFF;

            sequenceLengths[i] = (byte) length;
            sequenceData[i] = new byte[length * 2];
            in.readFully(sequenceData[i], 0, length * 2);

            sequenceFlags[i] = (byte) in.readUnsignedByte();

            // Example: params 9 and length 2 give (9 - 1 - 4 - 1) / 2 = 1 extra short.
            int extraParams = (params - 1 - length * 2 - 1) / 2;
            for (int j = 0; j < extraParams; j++) {
                // The arithmetic shift keeps only the high byte, sign-extended: 0x0105 becomes 1
                // and 0xFF00 becomes -1.
                sequenceParams[i * 4 + j] = (short)(in.readShort() >> 8);
            }
        }

        // The stream is closed here, so callers cannot read further from it.
        in.close();
    }

    /**
     * Returns the frame index stored at the given step, or -1 when either index is outside the
     * sequence table.
     */
    public final int getSequenceFrame(int sequenceIndex, int frameIndex) {
        if (sequenceIndex >= 0 && sequenceIndex < sequenceLengths.length) {
            if (frameIndex >= 0 && frameIndex < (sequenceLengths[sequenceIndex] & 0xFF)) {
                return sequenceData[sequenceIndex][frameIndex << 1] & 0xFF;
            }
        }
        return -1;
    }

    /**
     * x and y are the frame's anchor; flipX and flipY mirror the whole frame around it. A negative
     * frameIndex, as getSequenceFrame returns for a bad step, throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void drawFrame(Graphics g, Image img, int x, int y, boolean flipX, boolean flipY, int frameIndex) {
        byte[] frameEntry = frameData[frameIndex];

        for (int i = 0; i < frameEntry.length; i += 4) {
            int partIndex = (frameEntry[i] & 0xFF) << 2;
            int mirrorFlags = frameEntry[i + 1] & 0xFF;

            short srcX = partRects[partIndex];
            short srcY = partRects[partIndex + 1];
            short srcW = partRects[partIndex + 2];
            short srcH = partRects[partIndex + 3];

            // XOR means a part that is already mirrored in the data comes out unmirrored when the
            // whole frame is flipped the same way.
            boolean finalFlipX = flipX ^ ((mirrorFlags & 1) != 0);
            boolean finalFlipY = flipY ^ ((mirrorFlags & 2) != 0);

            int outX = x;
            int outY = y;

            // Offsets follow only the whole-frame flip: offset 5 with flipX gives x - 5.
            outX = flipX ? outX - frameEntry[i + 2] : outX + frameEntry[i + 2];
            outY = flipY ? outY - frameEntry[i + 3] : outY + frameEntry[i + 3];

            // A mirrored part extends back from its point. With offset 5, width 10 and flipX, it
            // covers x - 15 to x - 5, the mirror of x + 5 to x + 15.
            outX -= finalFlipX ? srcW : 0;
            outY -= finalFlipY ? srcH : 0;

            drawPart(img, srcX, srcY, srcW, srcH, flipFlags(finalFlipX, finalFlipY), outX, outY, Graphics.TOP | Graphics.LEFT, g);
        }
    }

    /**
     * Draws only rectangle (srcX, srcY, srcW, srcH) of img at (x, y). It clips to the target area
     * and draws the whole image shifted so that rectangle lands there.
     */
    private static void drawPart(Image img, int srcX, int srcY, int srcW, int srcH, int flags, int x, int y, int anchor, Graphics g) {
        int drawX = x;
        int drawY = y;

        if ((flags & DirectGraphics.FLIP_HORIZONTAL) != 0) {
            // In a horizontally flipped image, the rectangle's left edge sits at width - srcX -
            // srcW. For example, width 100, srcX 10 and srcW 20 give 70.
            drawX -= img.getWidth() - srcX - srcW;
        } else {
            drawX -= srcX;
        }

        if ((flags & DirectGraphics.FLIP_VERTICAL) != 0) {
            drawY -= img.getHeight() - srcY - srcH;
        } else {
            drawY -= srcY;
        }

        // drawFrame always passes TOP | LEFT, so these centering and edge branches do not run on
        // that path.
        if ((anchor & Graphics.HCENTER) != 0) {
            drawX -= srcW / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX -= srcW;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            drawY -= srcH / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            drawY -= srcH;
        }

        g.setClip(x, y, srcW, srcH);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(img, drawX, drawY, anchor, flags);
        // The clip is reset to the full screen rather than restored, so any clip the caller had
        // set is lost.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    private static int flipFlags(boolean horizontal, boolean vertical) {
        if (!horizontal && !vertical) return 0;
        if (horizontal && !vertical) return DirectGraphics.FLIP_HORIZONTAL;
        if (!horizontal && vertical) return DirectGraphics.FLIP_VERTICAL;
        return DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL;
    }
}

/*
 * Checks the fight rules on two Sprites built directly, without the phone display. The setup
 * resets actors and keys, sets status 10, and places the player at x 150 and the opponent at 190
 * in fixed point. punch() queues a fire press and a release, then runs ten frames of key and
 * player updates. The tests cover a hit and a miss by reach, a KO ending the round, the opponent
 * closing in at each difficulty, and SpriteData reading counts above 127 as unsigned.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class FightRulesTest {
    private Sprite left;
    private Sprite right;

    @Before
    public void twoFightersInTheRound() throws Exception {
        Canvas.call("initActors");
        Canvas.call("resetKeys");
        GameCanvas.gameStatus = 10;
        GameCanvas.offsetX = 20;
        Sprite.initAll();
        // Positions are fixed point with 8 fractional bits, so 240 << 8 stands for 240 pixels.
        left = Sprite.create(0, 0, 0, 240 << 8, false);
        right = Sprite.create(1, 0, 0, 240 << 8, true);
        left.makePlayer();
        right.makeOpponent();
        left.setStep(Sprite.IDLE, true);
        right.setStep(Sprite.IDLE, true);
        left.posX = 150 << 8;
        right.posX = 190 << 8;
    }

    private void punch() throws Exception {
        // 1048576 is bit 20, the fire mask InputRulesTest also uses; queuing 0 after it releases
        // the key, so the press lasts one frame.
        Canvas.call("enqueueKeys", 1048576);
        Canvas.call("enqueueKeys", 0);
        for (int i = 0; i < 10; i++) {
            Canvas.call("updateKeys");
            left.update();
        }
    }

    @Test
    public void aPunchInReachLowersOnlyTheOtherFightersHp() throws Exception {
        punch();
        assertTrue(Sprite.stats[1] < Sprite.maxHp);
        assertEquals(Sprite.maxHp, Sprite.stats[0]);
        assertEquals(1, Sprite.stats[22]);
    }

    @Test
    public void aPunchOutOfReachMisses() throws Exception {
        // At 260 the opponent is 110 pixels from the player at 150 and out of the punch's reach,
        // where the setup's gap of 40 is within it.
        right.posX = 260 << 8;
        punch();
        assertEquals(Sprite.maxHp, Sprite.stats[1]);
    }

    @Test
    public void aKoEndsTheRoundForTheOtherSide() throws Exception {
        Sprite.stats[1] = 10;
        punch();
        Sprite.updateAll();
        assertTrue(GameCanvas.roundOver);
        // activeSlot 0 and stats[15] at 1, the slot BrawlTest reads as rounds won, credit the
        // round to the player's side.
        assertEquals(0, GameCanvas.activeSlot);
        assertEquals(1, Sprite.stats[15]);
        // Thirty more updates let the opponent's fall finish before isDown, roundEnded and both
        // flags are checked.
        for (int i = 0; i < 30; i++) {
            Sprite.updateAll();
        }
        assertTrue(Sprite.isDown(right));
        assertTrue(Sprite.roundEnded);
        assertTrue(GameCanvas.flags[0] && GameCanvas.flags[1]);
    }

    @Test
    public void theOpponentComesForThePlayerAtEveryDifficulty() throws Exception {
        for (int difficulty = 0; difficulty <= 2; difficulty++) {
            Sprite.difficulty = difficulty;
            right.posX = 300 << 8;
            left.posX = 60 << 8;
            // At each difficulty the opponent starts at 300 and must reach 200 or nearer within
            // 200 frames.
            for (int i = 0; i < 200 && right.posX > 200 << 8; i++) {
                Sprite.updateAll();
                right.update();
            }
            assertTrue(right.posX <= 200 << 8);
        }
        assertFalse(GameCanvas.roundOver);
    }

    /** A fighter's sprite data with 130 parts in an entry and 130 points in a group reads to its end. */
    @Test
    public void countsOfMoreThan127AreReadUnsigned() throws Exception {
        // Each 130 written with writeByte is the byte 0x82, which a signed read would take as
        // -126; the 130 two-byte points make the 260-length group checked below, and the closing
        // long holds four shorts, so tileRects[3] is 4.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeInt(0x00050005);
        out.writeShort(1);
        out.writeShort(130);
        out.writeByte(0);
        out.writeByte(130);
        out.write(new byte[130 * 4]);
        out.writeShort(1);
        out.writeByte(130);
        out.write(new byte[260]);
        out.writeByte(7);
        out.writeByte(0);
        out.writeLong(0x0001000200030004L);
        SpriteData data = new SpriteData();
        data.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(260, data.groupData[0].length);
        assertEquals(7, data.groupFlags[0]);
        assertEquals(4, data.tileRects[3]);
    }
}

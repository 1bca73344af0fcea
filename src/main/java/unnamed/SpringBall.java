/*
 * Simulates a spring-loaded ball in 16.16 fixed point: pixels are value >> 16, and time steps are
 * scaled by dt >> 8. While the key mask is held, update advances an aim phase and drains power.
 * Release sets the horizontal velocity from the aim angle. Otherwise power oscillates as a damped
 * spring around a rest value. The shared field power feeds size through updateSize, and size in
 * turn decides the floor test, the floor position and the sprite placement in draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpringBall extends JumpingRunner {

    private KeyState keys;
    private SpringSprite spring;
    private Velocity velocity;
    private int width, height;
    private int phase;
    private int power;
    private int speed;
    public int size;

    public SpringBall(int width, int height, KeyState keys) {
        try {
            spring = new SpringSprite(Image.createImage("/Spring.png"), 18);
        } catch (Exception e) { }

        this.width = width;
        this.height = height;
        this.keys = keys;

        phase = 0;
        power = 45875;
        updateSize();
        speed = 0;

        running = true;

        velocity = new Velocity();
        // Starts at half the width and three quarters of the height. For example, width 176 gives
        // 176<<15, which is 88<<16.
        this.position.setPosition(this.width << 15, this.height*3 << 14);
    }

    public void update(int dt) {
        boolean launched = false;
        if (keys.isHeld(131071) && running) {
            // With dt=512 the phase rises by 384 and power falls by 320. A dt below 256 drains
            // nothing, because dt>>8 is 0.
            phase += 3*dt >> 2;
            launched = true;

            if ((power -= 160*(dt >> 8)) < 0)
                power = 0;

            updateSize();

            speed = 0;
        }
        else if (keys.isReleased(131071) && running) {
            int a = computeAngle();
            // Horizontal launch speed grows with the sine of the aim angle.
            velocity.x = (int)(4056476L*MathUtil.sin(a) >> 30);
            launched = true;

            speed = 0;

            if (isOnFloor() && power < 32768+13107) {
                // Sets a downward velocity proportional to how far power sits below rest. A later
                // update's floor bounce turns it upward. For power 40000: (45875-40000)>>8 = 22,
                // and 22*49881 = 1097382.
                velocity.y = ((32768+13107-power) >> 8)*49881;
            }
        }
        else {
            // Spring oscillates back towards its rest power
            power += (speed >> 8)*(dt >> 8);

            if (power >= (1<<16)) {
                power = (1<<16)-1;
                speed = 0;
            }
            else if (power < 0) {
                power = 0;
                speed = 0;
            }

            // A restoring force proportional to the distance from rest, followed by damping of
            // about 3/1024 of the speed per step. With power 40000 and dt 256, speed gains
            // 235000>>8 = 917.
            speed += ((40*((32768+13107)-power)) >> 8)*(dt >> 8);
            speed -= (3*speed >> 10)*(dt >> 8);

            // Snaps to rest once both speed and offset are small, so tiny oscillations stop.
            if (speed < (1<<14) && speed > -(1<<14) &&
                32768+13107-power < 4096 && 32768+13107-power > -4096) {
                speed = 0;
                power = 32768+13107;
            }

            updateSize();
        }

        velocity.y += 8480*(dt >> 8);

        // Velocity>>8 times dt>>8 works out to roughly v*dt>>16, which keeps the product inside
        // int range.
        position.x += (velocity.x >> 8)*(dt >> 8);
        position.y += (velocity.y >> 8)*(dt >> 8);

        // The walls sit 9 pixels in from each edge, matching the x offset in draw. Hitting a wall
        // reverses horizontal velocity.
        if ((position.x >> 16) > width-9) {
            position.x = (width-9) << 16;
            velocity.x = -velocity.x;
        }
        else if ((position.x >> 16) < 9) {
            position.x = 9 << 16;
            velocity.x = -velocity.x;
        }

        if (isOnFloor()) {
            if (!running) {
                power = 32768+13107;
                speed = 0;
                updateSize();
            }

            // Rests the ball so that its bottom, centre plus half the size, lies on height.
            position.y = (height-(size >> 1)) << 16;
            // Floor friction removes 1/128 of horizontal velocity for each 256 units of dt.
            velocity.x -= (velocity.x >> 7)*(dt >> 8);

            if (velocity.y > 0 && !launched) {
                speed = (3 << 15);
                // The bounce keeps 144/256 of the downward speed as upward speed and sets the
                // spring moving. It is skipped on the update that charged or launched.
                velocity.y = -((velocity.y >> 8)*144);
            }
        }
    }

    public boolean isOnFloor() {
        return (position.y >> 16) >= height-(size >> 1);
    }

    private void updateSize() {
        size = MathUtil.clamp(18 << 16, 32 << 16, power) >> 16;
    }

    // Aim angle swings around the upward direction as the phase advances
    private int computeAngle() {
        return (int)(MathUtil.sin(phase)*21846L >> 31);
    }

    public void stop() {
        running = false;
    }

    public void draw(Graphics g) {
        int x = (position.x >> 16)-9;
        int y = (position.y >> 16)-32 + (size >> 1);

        // The frame index runs from 0 to 9 across power 0..65535. For example, 65535*10>>16 is 9.
        spring.drawFrame(g, (power*10) >> 16, x, y);

        if (keys.isHeld(131071) && running) {
            int a = computeAngle();
            int w1, h1, w2, h2, w3, h3;
            // The arrow tip lies 27 pixels along the aim. The two barbs lie 24 pixels out, turned
            // by plus and minus (1<<16)/32 angle units.
            w1 = position.x + (int)(27L*MathUtil.sin(a) >> 14);
            h1 = position.y - (int)(27L*MathUtil.cos(a) >> 14);
            w2 = position.x + (int)(24L*MathUtil.sin(a + (1<<16)/32) >> 14);
            h2 = position.y - (int)(24L*MathUtil.cos(a + (1<<16)/32) >> 14);
            w3 = position.x + (int)(24L*MathUtil.sin(a - (1<<16)/32) >> 14);
            h3 = position.y - (int)(24L*MathUtil.cos(a - (1<<16)/32) >> 14);
            
            g.setColor(0x000000);
            g.setClip(0, 0, width, height);
            g.drawLine(position.x >> 16, position.y >> 16, w1 >> 16, h1 >> 16);
            g.drawLine(w1 >> 16, h1 >> 16, w2 >> 16, h2 >> 16);
            g.drawLine(w2 >> 16, h2 >> 16, w3 >> 16, h3 >> 16);
            g.drawLine(w3 >> 16, h3 >> 16, w1 >> 16, h1 >> 16);
        }
    }
}

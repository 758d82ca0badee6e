import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends FullCanvas implements Runnable {

        private final static int GAME_INIT = 0;
        private final static int GAME_RUN_ON = 3;
        private final static int GAME_TITLE = 6;

        private final static int LOGO_ID1 = 1;
        private final static int LOGO_ID2 = 2;

        private volatile Thread gameThread;

        private Image titleImage;
        private Image splashImage1;
        private Image splashImage2;

        private int state;
        private int stage;
        private int stageStartTime;
        private int fadeStep;
        private byte[] keyMap;

        private int pendingKey;
        private int frameCounter;
        private int lastFpsTime;
        private int fps;
        private SmallMenuSystem menu;

        private void paintSplash(Graphics g, int val) {

            switch (stage) {
                case LOGO_ID1:
                g.setGrayScale(255);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(splashImage1, 88, 104, 2 | 1);
                break;
                case LOGO_ID2:
                g.setGrayScale(255);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(splashImage2, 88, 104, 2 | 1);
                break;
                case 3:
                setMasterState(1, false);
                break;
                default:
            }

            int t = (int) (System.currentTimeMillis());
            if (t - stageStartTime > 200) {
                fadeStep += 2;
                if (fadeStep > 30) {
                    fadeStep = 30;
                }
            }

            if (t - stageStartTime > 2500) {
                fadeStep = 0;
                stage++;
                stageStartTime = (int) (System.currentTimeMillis());
            }
        }

        private void paintTitle(Graphics g, int val) {

            switch (stage) {
                case 0:
                g.setGrayScale(255);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(titleImage, 88, 104, 2 | 1);
                break;
                case 1:
                Fifa.this.notifyDestroyed();
                break;
                default:
            }
            int t = (int) (System.currentTimeMillis());
            if (t - stageStartTime > 2000) {
                stage++;
                stageStartTime = (int) (System.currentTimeMillis());
            }

        }

        public void run() {
            Thread thisThread = Thread.currentThread();
            while (state == GAME_INIT && thisThread == gameThread) {
                try {
                    Thread.yield();
                } catch (Exception e) {
                }

                this.repaint();
                this.serviceRepaints();

            }

            splashImage1 = null;
            splashImage2 = null;
            System.gc();
            System.gc();

            while (state != GAME_TITLE && thisThread == gameThread) {
                while (state != GAME_RUN_ON && thisThread == gameThread) {
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }

                    this.repaint();
                    this.serviceRepaints();
                }

                while (state == GAME_RUN_ON && thisThread == gameThread) {
                    if (frameCounter == 50) {// recompute the frame rate every 50 frames
                        int now = (int) (System.currentTimeMillis());
                        fps = (500 * 100) / (now - lastFpsTime);
                        lastFpsTime = now;
                        frameCounter = 0;
                    }
                    try {
                        if (menu.gdDifficulty != 2) Thread.sleep(20);
                        Thread.yield();
                    } catch (Exception e) {
                    }

                    this.repaint();
                    this.serviceRepaints();
                }

            }
            while (state == GAME_TITLE && thisThread == gameThread) {

                try {
                    Thread.yield();
                } catch (Exception e) {
                }

                this.repaint();
                this.serviceRepaints();
            }
        }

        public void hideNotify() {
            stop();
        }

        public void showNotify() {
            start();
        }


        public void paint(Graphics g) {
            if (state == GAME_INIT) {
                paintSplash(g, pendingKey);
            } else if (state == GAME_TITLE) {
                paintTitle(g, pendingKey);
            } else if (state != GAME_RUN_ON) {
                menu.Menu_Update(g, pendingKey);
                pendingKey = 0;
            } else {
                gameUpdate(g);
            }
        }

        public void keyReleased(int keyCode) {
            pendingKey = 0;
        }

        public void keyPressed(int keyCode) {
            pendingKey = keyMap[keyCode & 0xff];
        }
    }
}

/*
 * Enables a developer mode in which a hidden touch gesture triggers a native callback. enable
 * stores an optional view and asks native code to enable dev mode. _initializeFromJni stores a
 * callback value and, on the UI thread, attaches a touch listener to that view or else to a
 * GLSurfaceView found in the window, then turns on WebView contents debugging. The listener passes
 * every touch event to one shared GestureDetectorMulti, which classifies each finished touch as a
 * tap or swipe and keeps a timed history. When the last five entries are multi-finger taps, it
 * reports through BradeRoSdkLib.DevModeOnGestureRecognized.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

class DevMode {

    public static void enable(View mainView) {
        // Stored before the native call so that a later _initializeFromJni uses this view and
        // skips the hierarchy search; null leaves the search in place.
        _mainView = mainView;
        BradeRoSdkLib.DevModeEnable();
    }

    private static void _initializeFromJni(long callback) {
        _callback = callback;

        Activity activity = Util.getMainActivity();
        // Looking up views and setting listeners must happen on the UI thread, so the work is
        // posted there; a main activity must already be stored in Util.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View currentView = _mainView;
                if (currentView == null) {
                    // Search the view hierarchy for a GLSurfaceView to attach to
                    View rootView = activity.getWindow().getDecorView().getRootView();
                    // Depth-first search with an explicit stack: each group is expanded, and since
                    // children are pushed in index order, the last child is examined first.
                    // GLSurfaceView is not a ViewGroup, so it is caught by the else branch, and
                    // the loop stops at the first one popped.
                    Deque<View> stack = new ArrayDeque<>();
                    stack.push(rootView);

                    while (!stack.isEmpty() && currentView == null) {
                        View v = stack.pop();
                        if (v instanceof ViewGroup) {
                            ViewGroup group = (ViewGroup)v;
                            for (int i = 0; i < group.getChildCount(); i++) {
                                stack.push(group.getChildAt(i));
                            }
                        } else if (v instanceof GLSurfaceView) {
                            currentView = v;
                        }
                    }
                }

                // When no view is found no listener is set and the gesture cannot be detected, but
                // web debugging is still enabled below.
                if (currentView != null) {
                    // Created once and reused if initialization runs again, so its gesture history
                    // carries over.
                    if (_gestureDetector == null) {
                        _gestureDetector = new GestureDetectorMulti();
                    }

                    final View view = currentView;
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The detector always returns false, so the view still handles the
                            // event itself.
                            return _gestureDetector.onTouchEvent(event);
                        }
                    });
                }

                WebView.setWebContentsDebuggingEnabled(true);
            }
        });
    }

    /**
     * Classifies each touch sequence, from first finger down to last finger up, and matches the
     * most recent sequences against a fixed five-step pattern.
     */
    static class GestureDetectorMulti {

        public enum GestureType {
            kUnknown(-1),
            kDoubleTap(0),
            kSwipeLeft(1),
            kSwipeRight(2),
            kSwipeUp(3),
            kSwipeDown(4),
            kSingleTap(5),
            kSingleTapMulti(6),
            kDoubleTapMulti(7);

            private int _type;

            GestureType(int type) { _type = type; }
        }

        public boolean onTouchEvent(MotionEvent event) {

            int action = event.getActionMasked();
            // A new sequence starts on the first finger down: copies of the event become the start
            // and previous points, and the path length and pointer count restart.
            if (action == MotionEvent.ACTION_DOWN) {
                _firstEvent = MotionEvent.obtain(event);
                _lastEvent = MotionEvent.obtain(event);
                _activePointerId = event.getPointerId(0);
                _totalDist = 0.0;
                _pointerCount = 0;
            }

            // Keeps the most fingers seen at once, so a two-finger tap counts as multi even if one
            // finger lifts earlier.
            _pointerCount = Math.max(_pointerCount, event.getPointerCount());

            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Adds the straight step from the previous event to the path length; for
                    // example, a move 30 px right and 40 px down adds 50.
                    if (event.findPointerIndex(_activePointerId) >= 0) {
                        double dx = event.getX() - _lastEvent.getX();
                        double dy = event.getY() - _lastEvent.getY();
                        _totalDist += Math.sqrt(dx*dx + dy*dy);
                    }
                    break;
                }

                // ACTION_UP means the last finger has left, so each sequence is classified once. A
                // path under 50 px is a tap, single or multi by peak pointer count; a longer one
                // is judged by its start and end points.
                case MotionEvent.ACTION_UP: {
                    GestureType type = GestureType.kUnknown;
                    if (_totalDist < 50.0) {
                        type = (_pointerCount == 1) ? GestureType.kSingleTap : GestureType.kSingleTapMulti;
                    }
                    else {
                        type = _evaluateSwipe(_firstEvent, event);
                    }

                    _addHistory(type);

                    break;
                }
            }

            // Updated after every event so the next move is measured from here.
            _lastEvent = MotionEvent.obtain(event);
            return false;
        }

        private static GestureType _evaluateSwipe(MotionEvent start, MotionEvent end) {
            float dx = end.getX() - start.getX();
            float dy = end.getY() - start.getY();
            float absX = Math.abs(dx);
            float absY = Math.abs(dy);
            GestureType gestureType = GestureType.kUnknown;

            // A swipe must run mostly along one axis, with the minor component under half the
            // major. For example, dx = -150 and dy = 60 give horRatio 0.4, which is a left swipe
            // because 150 exceeds 100. If absX is 0, horRatio is infinite and verRatio is 0, so
            // the vertical check still runs; if both are 0, the ratios are NaN and the result
            // stays kUnknown.
            final float horRatio = absY / absX;
            final float verRatio = absX / absY;

            if (horRatio < 0.5f || verRatio < 0.5f) {
                if (absX > absY) {
                    if (dx < -_minSwipeDistance) {
                        gestureType = GestureType.kSwipeLeft;
                    } else if (dx > _minSwipeDistance) {
                        gestureType = GestureType.kSwipeRight;
                    }
                } else if (absY > absX) {
                    if (dy < -_minSwipeDistance) {
                        gestureType = GestureType.kSwipeUp;
                    } else if (dy > _minSwipeDistance) {
                        gestureType = GestureType.kSwipeDown;
                    }
                }
            }

            return gestureType;
        }

        /**
         * Gives the milliseconds since the previous finished gesture and records now as the new
         * reference; a gap of 600 ms or more counts as late.
         */
        private boolean _isActionOnTime() {
            long timeMs = System.nanoTime() / 1000000;

            boolean isOnTime = (timeMs - _lastTimeMs) < _timeBetweenActionsMs;
            _lastTimeMs = timeMs;

            return isOnTime;
        }

        private boolean _addHistory(GestureType type) {
            boolean result = false;

            // A late gesture starts a fresh history, so each tap in the pattern must follow the
            // previous one within 600 ms.
            if (!_isActionOnTime()) {
                _resetHistory();
            }

            _gestureHistory.add(type);
            if (_gestureDetected()) {
                result = true;
            }

            return result;
        }

        private void _resetHistory() {
            _gestureHistory.clear();
        }

        private boolean _gestureDetected() {
            boolean result = false;

            // Only the tail of the history is compared, so stray gestures earlier in the same
            // timed run do not block a match; a swipe followed by five quick multi-finger taps
            // still matches.
            if (_gestureHistory.size() >= _gestureRef.size()) {
                List<GestureType> subList = _gestureHistory.subList(_gestureHistory.size() - _gestureRef.size(), _gestureHistory.size());
                result = subList.equals(_gestureRef);
                if (result) {
                    BradeRoSdkLib.DevModeOnGestureRecognized(_callback);
                }
            }

            return result;
        }

        private int _activePointerId;
        private MotionEvent _firstEvent;
        private MotionEvent _lastEvent;
        private double _totalDist;
        private int _pointerCount;
        private long _lastTimeMs;
        private List<GestureType> _gestureHistory = new ArrayList<GestureType>();
        /**
         * The pattern is five multi-finger taps in a row.
         */
        private List<GestureType> _gestureRef = Arrays.asList(GestureType.kSingleTapMulti, GestureType.kSingleTapMulti, GestureType.kSingleTapMulti, GestureType.kSingleTapMulti, GestureType.kSingleTapMulti);

        /**
         * Minimum raw coordinate difference, in pixels along the dominant axis, for a swipe.
         */
        private static long _minSwipeDistance = 100;
        private static long _timeBetweenActionsMs = 600;
    }

    static GestureDetectorMulti _gestureDetector;

    private static long _callback;
    private static View _mainView;
}

/*
 * Tracks a position against a stored route of polyline segments and stops, turns each match into
 * throttled prompts, and loads and saves the route in a little-endian binary layout.
 * updatePosition handles each position sample: it lets the stop manager speak first, matches the
 * position to a segment through matchNearestPoint, counts the travel direction, and calls
 * updateGuidance, which assembles its text in buildGuideText. Prompt pacing rests on cooldown
 * counters in NaviHelper and on static tracking fields here, which every instance shares. Loading
 * runs parseHeader then parseSegments; saving runs resetNames, writeToBytes, writeRoadBlock and
 * writeSegments, whose byte counts must match the compute*Size methods.
 */
package com.tortarix.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.format.Time;

import com.baidu.mapapi.map.BaiduMap;
import com.tortarix.hxcamera.CameraHub;
import com.tortarix.hxcamera.ColumnInfo;
import com.tortarix.hxcamera.RecordInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Each instance owns one route's data. The static fields below carry matching state from one
 * updatePosition call to the next and are shared across instances, so resetState clears several of
 * them explicitly.
 */
public class RouteGuide {
    /**
     * Byte offset, in the current segment's pass-point table, of the name-index field of the last
     * pass point announced on its own. buildPassingText will not announce the same offset twice in
     * a row, and updatePosition resets it to -1 when the user enters a segment or after a long
     * gap.
     */
    private static int spokenPassPoint = -1;
    /**
     * Candidate offset chosen by buildPassingText. buildGuideText copies it into spokenPassPoint
     * only after the pass text was shown by itself.
     */
    private static int pendingPassPoint = -1;
    /**
     * Tells whether lastFixState holds a usable earlier sample. It is cleared when timestamps go
     * backwards or the motion jumps, which also turns off the bearing fallback in updatePosition.
     */
    private static boolean hasLastFix = false;
    /**
     * Previous raw sample (coordinates, time, speed and the low byte of the heading), used by
     * updatePosition for its continuity checks.
     */
    private static Style lastFixState = new Style();
    /**
     * Segment matched on the previous call, or -1. At low speed it only decides whether the
     * corridor scale is 1.5 or 1.2.
     */
    private static int lastMatchedSegment = -1;
    /**
     * Heading used for matching. Heading units are two degrees, so a full turn is 180 units.
     * Values of 180 or more count as unknown and are replaced by the bearing from the previous
     * sample.
     */
    private static short headingValue = 0;
    /**
     * Index of the segment matched on the latest sample, or -1. updateGuidance uses it to index
     * segments directly, so it may only be called while this value is non-negative.
     */
    private static short currentSegmentIndex = -1;
    /**
     * Count of consecutive samples on the same segment. It gates guidance while the heading is
     * askew, and from 10 on updatePosition passes the current segment as the one to skip.
     */
    private static int stableFixCount = 0;
    /**
     * Mirrors hit.visible from the latest match: the heading is more than 10 units off the matched
     * leg.
     */
    private static boolean headingAskew = false;
    /**
     * While true, drawRoute draws nothing and returns false. resetState clears it.
     */
    private static boolean muted = false;
    public short segmentCount;
    public short roadClass;
    public byte guideType;
    public int totalTime;
    public int routeDistance;
    public int totalLength;
    public short routeWidth;
    public short routeFlags;
    public short routeCode;
    public short routeSpeed;
    public int routeTime;
    public int routeScore;
    public String routeSubtitle;
    /**
     * Route segments in file order. segmentCount holds how many are valid, and parseSegments,
     * addRoadEntry, addPicture and resetState keep the two in step.
     */
    public BusLine[] segments;
    public int segmentStart;
    public short segmentEnd;
    public int routeLength;
    final int STEP_A = 5;
    final double MIN_SPEED_A = 30.0;
    final double MIN_SPEED_B = 5.0;
    final double MIN_SPEED_C = 10.0;
    final double MAX_RANGE = 200.0;
    final short ZOOM_LEVEL_A = 16;
    final short ZOOM_LEVEL_B = 25;
    final byte ZOOM_LEVEL_C = 3;
    /**
     * Result object reused by computeGuideStatus whenever it reports a route-boundary transition,
     * so callers receive the same instance each time.
     */
    ColumnInfo guideStatus;
    Time clock;
    /**
     * Scratch point passed to describeNearest, so buildDirectionHint does not allocate one per
     * candidate.
     */
    private Point queryPoint;
    /**
     * Scratch hit. buildDirectionHint copies a bucket into it before describeNearest or
     * buildPointHint change anything, so the bucket keeps its values. buildPointHint may repoint
     * this field at a bucket or end-point hit.
     */
    private Settings work;
    /**
     * These hold the nearest hit per 45 degree sector around the heading, filled by
     * buildDirectionHint. The on* buckets hold projections onto a segment; the end* buckets hold
     * the nearer segment end when no projection fell inside. In them, zoom is the segment index
     * (-1 when empty), height the distance, width the point index and offsetX/offsetY the point.
     */
    private Settings onLeft;
    private Settings onRight;
    private Settings onBack;
    private Settings onFront;
    private Settings endLeft;
    private Settings endRight;
    private Settings endBack;
    private Settings endFront;
    private Settings onLeftFront;
    private Settings onRightFront;
    private Settings onLeftBack;
    private Settings onRightBack;
    private Settings endLeftFront;
    private Settings endRightFront;
    private Settings endLeftBack;
    private Settings endRightBack;
    public int currentIndex;
    public int currentOffset;
    /**
     * Number of valid entries in names. After parseHeader, addName or resetNames, index 0 holds
     * the empty string, so name index 0 means no name.
     */
    public int nameCount;
    public String[] names;
    /**
     * Number of valid entries in pointNames. Segment labelIndex values point into this table.
     */
    public short pointNameCount;
    public String[] pointNames;
    public String startRoadName;
    public String endRoadName;
    public String roadLabel;
    /**
     * Version byte read from the road block. Below 3 the name tables and stops are absent; below 7
     * the start point is stored explicitly and no links follow.
     */
    public byte blockVersion;
    /**
     * Low nibble of the packed stage byte. The high nibble is guideType.
     */
    public byte routeStage;
    /**
     * Route start. If x or y is zero, updatePosition skips matching. From block version 7 it is
     * the same Point object as the first stop's position.
     */
    public Point startPoint;
    /**
     * Rectangle enclosing all segments and stops. matchNearestPoint rejects positions outside it
     * before any segment search.
     */
    public Rect boundingBox;
    /**
     * Both fields hold seconds since the epoch. Edits stamp lastSaveSec and resetState stamps
     * lastUpdateSec.
     */
    public int lastUpdateSec;
    public int lastSaveSec;
    /**
     * Cached result of getRemainingDistance, refreshed after each parseHeader.
     */
    public int remainingDistance;
    public boolean isCalculating;
    public short routeTimeout;
    public byte lastHintType;
    /**
     * Entries of the form flag|name, separated by '^'. See findRoadResult and markUploaded.
     */
    public String roadNames;
    public String roadNamesExtra;
    /**
     * Highest header format that parseHeader accepts (besides 257), and the format that every save
     * writes.
     */
    public short formatVersion;
    /**
     * One-element out parameter. guideManager.nextStopHint and buildPassingText write a code into
     * it; the code is then passed to showToast and, in buildGuideText, chooses the toast priority.
     */
    byte[] resultCode;
    public int routeId;
    public String navFileName;
    SegmentGroup routeLinks;
    /**
     * Owns the stops. Its destination field is pointed back at this guide by resetState,
     * addRoadEntry and addPicture.
     */
    public RouteManager guideManager;
    /**
     * Dirty flag set by every edit. Only saveNamedFile and resetState clear it.
     */
    public boolean needsRefresh;
    /**
     * Snapped position where a run of wrong-way samples began. The warning requires the user to
     * have moved more than 10 scaled units from it.
     */
    private Point wrongWayStart;
    /**
     * Snapped position where the current segment was entered. Guidance starts once the user has
     * moved farther than updateDistance from it.
     */
    private Point segmentEntry;
    /**
     * Consecutive backward samples on a segment that has no backward turn. It is reset when moving
     * forward or entering a segment.
     */
    private int wrongWayFixes;
    /**
     * Snapped point of the previous sample, passed to checkTurn together with the new snapped
     * point.
     */
    public Point lastPosition;
    /**
     * travelDirection is 1 when moving in point order and 2 when moving against it. directionFixes
     * counts consecutive samples in that direction, and settledDirection takes the direction once
     * the count reaches 10 (it is 0 while unsettled).
     */
    byte settledDirection;
    byte travelDirection;
    int directionFixes;
    /**
     * Segment matched on the last successful sample. It is compared with the new match to test
     * stability and to run checkTurn.
     */
    int lastSegmentIndex;
    boolean isFlagged;
    String statusText;
    int tempLevel;
    /**
     * Count of consecutive samples with no match. Once it exceeds two, lastSegmentIndex is
     * cleared.
     */
    byte missCount;
    public String routeTitle;
    public String routeNote;
    public String endRoadLabel;
    public String destinationName;
    public String originName;
    public Metrics metrics;
    public String tel;
    public String website;
    public String city;

    /**
     * Allocates every reusable object up front, including the sixteen direction buckets that
     * buildDirectionHint reuses on each call. The defaults that later code depends on are
     * formatVersion 9, blockVersion 3, a remaining distance of 300, a timeout of 60 and a
     * lastSegmentIndex of -1.
     */
    public RouteGuide() {
        this.guideStatus = new ColumnInfo();
        this.clock = new Time();
        this.queryPoint = new Point();
        this.work = new Settings();
        this.onLeft = new Settings();
        this.onRight = new Settings();
        this.onBack = new Settings();
        this.onFront = new Settings();
        this.endLeft = new Settings();
        this.endRight = new Settings();
        this.endBack = new Settings();
        this.endFront = new Settings();
        this.onLeftFront = new Settings();
        this.onRightFront = new Settings();
        this.onLeftBack = new Settings();
        this.onRightBack = new Settings();
        this.endLeftFront = new Settings();
        this.endRightFront = new Settings();
        this.endLeftBack = new Settings();
        this.endRightBack = new Settings();
        this.currentIndex = 0;
        this.currentOffset = 0;
        this.nameCount = 0;
        this.names = null;
        this.pointNameCount = 0;
        this.pointNames = null;
        this.startRoadName = null;
        this.endRoadName = null;
        this.roadLabel = null;
        this.blockVersion = 3;
        this.routeStage = 0;
        this.startPoint = new Point(0, 0);
        this.boundingBox = new Rect();
        this.lastUpdateSec = 0;
        this.lastSaveSec = 0;
        this.remainingDistance = 300;
        this.isCalculating = false;
        this.routeTimeout = 60;
        this.lastHintType = 0;
        this.roadNames = null;
        this.roadNamesExtra = null;
        this.formatVersion = 9;
        this.resultCode = new byte[1];
        this.routeId = 0;
        this.navFileName = null;
        this.routeLinks = new SegmentGroup();
        this.guideManager = new RouteManager();
        this.needsRefresh = false;
        this.wrongWayStart = new Point();
        this.segmentEntry = new Point();
        this.wrongWayFixes = 0;
        this.lastPosition = new Point();
        this.settledDirection = 0;
        this.travelDirection = 0;
        this.directionFixes = 0;
        this.lastSegmentIndex = -1;
        this.isFlagged = false;
        this.statusText = null;
        this.tempLevel = 5;
        this.missCount = 0;
        this.routeTitle = null;
        this.routeNote = null;
        this.endRoadLabel = null;
        this.destinationName = null;
        this.originName = null;
        this.metrics = new Metrics();
    }

    /**
     * Returns a Settings whose width is the matched segment index (-1 when none), height the
     * matched point index, offsetX/offsetY the snapped point, mode the travel direction and
     * visible the askew flag. A position outside boundingBox returns at once with width -1. Every
     * other segment is tested inside a corridor, and the one whose projection is nearest wins;
     * until the rewrite below, hit.height holds that distance.
     */
    private Settings matchNearestPoint(int x, int y, int zoomLevel, int skipSegment1, int skipSegment2, short heading, short maxAngle, double widthScale, float speed) {
        Settings hit = new Settings();
        hit.width = -1;
        if (x >= this.boundingBox.left && x <= this.boundingBox.right && y >= this.boundingBox.top && y <= this.boundingBox.bottom) {
            byte bestMode = 0;
            boolean bestVisible = false;
            int bestY = 0;
            int bestX = 0;
            int bestPoint = 0;
            double bestDistance = 1E08;
            short bestSegment = -1;
            for (short i = 0; i < this.segmentCount; i++) {
                BusLine segment = this.segments[i];
                // Segments passed as skipSegment1 or skipSegment2 are ignored. Above speed 3, only
                // segments whose low five lineType bits are below 11 take part.
                if (skipSegment1 != i && (skipSegment2 != i && (!(speed > 3.0F) || (segment.lineType & 0x1f) < 11))) {
                    // Corridor half-width comes from the navigation settings for this zoom, line
                    // type and scale level, multiplied by widthScale. For example, a width of 20
                    // with widthScale 1.2 gives a range of 24.
                    short range = (short) (NaviHelper.navSettings.matchWidth((short) zoomLevel, (byte) (segment.lineType & 0x1f), segment.scaleLevel) * widthScale);
                    // Cheap reject: the segment bounds, grown by the range, must contain the
                    // position before the costlier polyline search runs.
                    if (x >= segment.bounds.left - range && x <= segment.bounds.right + range && y >= segment.bounds.top - range && y <= segment.bounds.bottom + range) {
                        hit = matchSegmentGuide(x, y, range, segment.pointCount, segment.startPoint, segment.endPoint, segment.offsets, heading, maxAngle);
                        // A hit counts only when its width is positive. The first qualifying
                        // segment is taken unconditionally and later ones only when strictly
                        // nearer, so on equal distances the lower index wins.
                        if (hit.width > 0 && (bestSegment < 0 || bestDistance > hit.height)) {
                            bestPoint = hit.width;
                            bestDistance = hit.height;
                            bestX = hit.offsetX;
                            bestY = hit.offsetY;
                            bestMode = hit.mode;
                            bestVisible = hit.visible;
                            bestSegment = i;
                        }
                    }
                }
            }
            // height carries the matched point index from here on
            hit.width = bestSegment;
            hit.height = bestPoint;
            hit.offsetX = bestX;
            hit.offsetY = bestY;
            hit.mode = bestMode;
            hit.visible = bestVisible;
            return hit;
        }
        return hit;
    }

    /**
     * Finds where (x, y) projects onto a polyline built from start, the running sum of the offsets
     * (pointCount - 2 relative steps) and end. It returns width 0 and height 80000000 when no leg
     * contains the projection or pointCount is below 2. If the first leg deviates less than 15
     * heading units from the start-to-end chord, the polyline counts as straight: the first leg
     * containing the projection is returned, with width set to that leg's end point index.
     * Otherwise the nearest contained projection is returned as projectOnLine produced it.
     */
    private Settings matchSegmentPoints(int x, int y, short pointCount, Point start, Point end, ShortPair[] offsets) {
        Settings best = new Settings();
        best.width = 0;
        best.height = 80000000;
        if (pointCount >= 2) {
            boolean straight;
            if (pointCount > 2) {
                int firstX = start.x + offsets[0].dx;
                int firstY = start.y + offsets[0].dy;
                // Example: a first-leg bearing of 40 against a chord bearing of 50 differs by 10,
                // so the polyline counts as straight and the first matching leg ends the search.
                if ((short) Math.abs(NaviHelper.bearing(start.x, start.y, firstX, firstY) - NaviHelper.bearing(start.x, start.y, end.x, end.y)) >= 15) {
                    straight = false;
                } else {
                    straight = true;
                }
            } else {
                straight = true;
            }
            int px = start.x;
            int py = start.y;
            // px and py walk the intermediate points. Each offset is relative to the previous
            // point, so they advance after every leg, including legs that did not match.
            for (short i = 0; i < pointCount - 2; i++) {
                Settings hit = projectOnLine(x, y, px, py, px + offsets[i].dx, py + offsets[i].dy);
                if (hit.width > 0) {
                    if (hit.width == 2 && i == 0) {
                        continue;
                    }
                    if (straight) {
                        hit.width = i + 1;
                        return hit;
                    }
                    // A projection no nearer than the current best is dropped by reusing best, so
                    // best.height only ever shrinks.
                    if (best.height <= hit.height) {
                        hit = best;
                    }
                } else {
                    hit = best;
                }
                px += offsets[i].dx;
                py += offsets[i].dy;
                best = hit;
            }
            // The last leg runs from the final intermediate point to end. With pointCount 2 the
            // loop is skipped, this is the only leg, and a straight match reports point index 1.
            Settings hit = projectOnLine(x, y, px, py, end.x, end.y);
            if (hit.width > 0) {
                if (straight) {
                    hit.width = pointCount - 1;
                    return hit;
                }
                if (best.height > hit.height) {
                    best = hit;
                }
            }
            return best;
        }
        return best;
    }

    /**
     * Looks up the nearest leg of one segment within range. When the heading is known
     * (non-negative), it then checks the heading against that leg: mode becomes 1 when travelling
     * in point order and 0 when travelling against it, and visible marks an angle above 10 units.
     * A hit whose angle exceeds maxAngle gets width -1, so matchNearestPoint ignores it.
     */
    private Settings matchSegmentGuide(int x, int y, short range, short pointCount, Point start, Point end, ShortPair[] offsets, short heading, short maxAngle) {
        Settings hit = NaviHelper.findNearestSegment(x, y, pointCount, start, end, offsets, range);
        if (hit.width > 0 && heading >= 0) {
            // The leg runs from point width - 1 to point width, so width is the 1-based end of the
            // leg that contains the projection.
            Point from = NaviHelper.getRoutePoint(offsets, pointCount, start, end, (short) (hit.width - 1));
            Point to = NaviHelper.getRoutePoint(offsets, pointCount, start, end, (short) hit.width);
            // Example: heading 10 against leg bearing 170 gives 160, which folds to 20 (under 45),
            // so mode is 1. Heading 10 against bearing 100 gives 90, which is above 45; it becomes
            // 90 - 90 = 0, the deviation from the reverse direction, so mode is 0.
            short angle = (short) Math.abs(heading - NaviHelper.bearing(from.x, from.y, to.x, to.y));
            if (angle > 90) {
                angle = (short) (180 - angle);
            }
            // Angles over 45 units mean the user faces the leg's reverse direction. The angle is
            // re-measured from that reverse, so both directions are compared against maxAngle the
            // same way.
            if (angle > 45) {
                angle = (short) (90 - angle);
                hit.mode = 0;
            } else {
                hit.mode = 1;
            }
            // allow a tighter angle near either end of the segment
            if (1.1117624 * Math.sqrt((start.x - x) * (start.x - x) * NaviHelper.cosLatitude * NaviHelper.cosLatitude
                    + (double) (start.y - y) * (start.y - y)) < 30.0) {
                // maxAngle drops by 3 at most once, even when the position is near both ends.
                maxAngle -= 3;
            } else if (1.1117624 * Math.sqrt((end.x - x) * (end.x - x) * NaviHelper.cosLatitude * NaviHelper.cosLatitude
                    + (double) (end.y - y) * (end.y - y)) < 30.0) {
                maxAngle -= 3;
            }
            // The angle test rejects a hit even inside the corridor, so a road crossing at a steep
            // angle does not match.
            if (angle > maxAngle) {
                hit.width = -1;
            } else {
                // visible flags a heading more than 10 units off the leg. updatePosition then
                // requires a move of only 20 but more than 5 stable samples before guidance.
                hit.visible = angle > 10;
            }
        }
        return hit;
    }

    /**
     * Returns the name attached to the segment's hint record, possibly with a caution prefix and a
     * remaining distance, or an empty string. Nothing is produced while hintCooldown runs, nor
     * before two direction samples unless the user is already within minDistance plus ten seconds
     * of travel. Turn type 10 texts are limited to the approach window and, outside Tour mode, to
     * the stretch at least minFrontDistance from the start and minDistance from the end. Other
     * turn types, and line type 11 in vehicle or walker mode, return the plain name.
     */
    private String buildHintText(byte lineType, int x, int y, byte[] hint, byte followFactor, int distanceToEnd, int distanceFromStart, double speed, byte turnType, boolean isLast,
            short minDistance, short minFrontDistance) {
        String szHint = "";
        if (hint != null && hint.length > 0 && hint[0] != 0 && NaviHelper.hintCooldown == 0 && (this.directionFixes >= 2 || distanceToEnd < minDistance + 10.0 * speed)) {
            if (turnType == 10 && (lineType != 11 || NaviHelper.navType == NavType.NAVTYPETour || NaviHelper.navType == NavType.NAVTYPEAny)) {
                // Approach window for turn type 10. For example, minDistance 50, followFactor 5
                // and speed 10 give 50 + 50 + 20 = 120, so nothing is said until within 120 of the
                // end.
                if (distanceToEnd < minDistance + followFactor * speed + 20.0) {
                    if (NaviHelper.navType != NavType.NAVTYPETour) {
                        if (distanceFromStart >= minFrontDistance && distanceToEnd >= minDistance) {
                            String alert = "\u6ce8\u610f,";
                            // Above speed 15, and never for turn type 11, a second fixed phrase is
                            // appended to the caution prefix.
                            if (speed > 15.0 && turnType != 11) {
                                alert = new StringBuilder("\u6ce8\u610f,").append("\u8bf7\u6162\u884c!")
                                        .toString();
                            }
                            // The remaining distance is spoken only when the point is clearly
                            // ahead. With minDistance 50 and speed 10 the distance must exceed 50
                            // + 30 + 50 = 130; at distanceToEnd 200 the spoken figure is 200 - 50
                            // = 150, five seconds of travel having been subtracted.
                            if (distanceToEnd > minDistance + 30 + 5.0 * speed && turnType != 11) {
                                String remaining = "\u8fd8\u6709" + (int) (distanceToEnd - 5.0 * speed) + "\u7c73,";
                                String prefix = new StringBuilder(String.valueOf(alert)).append(remaining).toString();
                                szHint = new StringBuilder(String.valueOf(prefix)).append(describeByNavType(hint, NaviHelper.navType)).toString();
                            } else {
                                szHint = new StringBuilder(String.valueOf(alert)).append(describeByNavType(hint, NaviHelper.navType)).toString();
                            }
                        } else if (isLast) {
                            szHint = describeByNavType(hint, NaviHelper.navType);
                        }
                    } else {
                        szHint = describeByNavType(hint, NaviHelper.navType);
                    }
                }
            } else {
                szHint = describeByNavType(hint, NaviHelper.navType);
            }
        }
        return szHint;
    }

    /**
     * Builds the ahead prompt: an arrival phrase on the last segment, the turn phrase from
     * describeGuideLevel with an optional distance, or an empty string. It requires at least three
     * direction samples, a positive followFactor, aheadCooldown at zero and the user inside
     * announceDistance of the end.
     */
    private String buildAheadText(int x, int y, double speed, byte followFactor, boolean isLast, int distanceToEnd, int distanceFromStart, byte turnType, short minDistance, short minFrontDistance,
            short hintDistance) {
        // minDistance is first raised to hintDistance, so announceDistance is measured from the
        // hint point when that lies farther out.
        if (minDistance < hintDistance) {
            minDistance = hintDistance;
        }
        double announceDistance = minDistance + followFactor * speed;
        // Example: minDistance 60, followFactor 5 and speed 10 give 110, which rises to the 200
        // floor because followFactor exceeds 1.
        if (followFactor > 1 && announceDistance < 200.0) {
            announceDistance = 200.0;
        }
        String szAhead;
        if (this.directionFixes < 3) {
            szAhead = "";
        } else {
            if (followFactor > 0 && distanceToEnd < announceDistance && NaviHelper.aheadCooldown == 0) {
                // On the last segment, guide types 6 and 7 and Tour mode skip the arrival phrase
                // and fall through to the empty result, not to the turn phrase.
                if (isLast && this.guideType != 6 && this.guideType != 7) {
                    if (NaviHelper.navType != NavType.NAVTYPETour) {
                        // The arrival phrase names startRoadName when it is set; otherwise a
                        // generic phrase is returned.
                        if (this.startRoadName != null && this.startRoadName.length() > 0) {
                            return new StringBuilder("\u524d\u65b9\u5230\u8fbe").append(this.startRoadName).toString();
                        }
                        return "\u524d\u65b9\u5230\u8fbe\u76ee\u7684\u5730";
                    }
                } else if (distanceToEnd >= minDistance && distanceFromStart >= minFrontDistance) {
                    // remaining is measured to the hint point. Example: distanceToEnd 300,
                    // hintDistance 60, minDistance 60 and speed 10 give remaining 240, above 60 +
                    // 50 + 20 = 130, so the spoken distance is 240 - 50 = 190. At distanceToEnd
                    // 180, remaining 120 is below 130 and the short phrase without a number is
                    // used.
                    int remaining = distanceToEnd - hintDistance;
                    String szDir = describeGuideLevel(turnType);
                    if (szDir != null && szDir.length() > 0) {
                        if (remaining < minDistance + 5.0 * speed + 20.0) {
                            return new StringBuilder("\u524d\u65b9").append(szDir).toString();
                        }
                        String distanceText = String.valueOf((int) (remaining - 5.0 * speed));
                        String szDis = new StringBuilder(distanceText).append("\u7c73").toString();
                        return new StringBuilder("\u524d\u65b9").append(szDis).append(szDir).toString();
                    }
                }
            }
            szAhead = "";
        }
        return szAhead;
    }

    /**
     * Describes how the heading relates to the leg of the given segment that ends at pointIndex.
     * direction is the difference in degrees (heading units times two), wrapped once into 0..359.
     * Mode 0 always describes the direction, mode 1 does so only when the segment has stops, and
     * mode 2 hands off to describeSegmentTurn.
     */
    private String describeSegmentDirection(int segmentIndex, int pointIndex, short heading, byte mode) {
        BusLine segment = this.segments[segmentIndex];
        Point from = segment.locatePoint((short) (pointIndex - 1));
        Point to = segment.locatePoint((short) pointIndex);
        // Example: heading 30 against leg bearing 35 gives -5 units, or -10 degrees, which wraps
        // to 350; describeDirection answers that with its phrase for 0..19 and 341..359.
        int direction = (short) ((heading - NaviHelper.bearing(from.x, from.y, to.x, to.y)) * 2);
        if (direction < 0) {
            direction += 360;
        }
        return mode > 0 ? mode == 2 ? describeSegmentTurn(segment, heading) : segment.stopCount > 0 ? describeDirection((short) direction) : "" : describeDirection((short) direction);
    }

    /**
     * Picks the nearest applicable pass point ahead and returns its name, remembering its table
     * offset in pendingPassPoint; otherwise it returns an empty string. mode[0] is reset to 1 and
     * set to 2 whenever a kind 5 entry is seen, whether or not it applies. Only positions at least
     * minFrontDistance from the start and minDistance from the end, after more than two direction
     * samples, are considered. Which kinds apply depends on the navigation type: 3 always, 1
     * outside Tour, 2 in Tour or Any, and 5 in every type except Non.
     */
    private String buildPassingText(int x, int y, byte[] passPoints, double speed, int distanceToEnd, int distanceFromStart, short minDistance, short minFrontDistance, Point target, byte[] mode) {
        mode[0] = 1;
        Point passPoint = new Point();
        String szPassing;
        if (distanceFromStart >= minFrontDistance && distanceToEnd >= minDistance) {
            if (passPoints != null && this.directionFixes > 2) {
                // The first byte is the entry count, so a table holds at most 255 entries of 13
                // bytes each.
                short count = (short) (passPoints[0] & 0xff);
                int nearestDistance = 30000000;
                int nearestPos = 0;
                short remaining = count;
                int pos = 1;
                // entries: x(4) y(4) kind(1) name index(4)
                while (remaining > 0) {
                    boolean applies = false;
                    remaining--;
                    // Coordinates are little-endian 32-bit integers.
                    passPoint.x = (passPoints[pos] & 0xff) + ((passPoints[pos + 1] & 0xff) << 8) + ((passPoints[pos + 2] & 0xff) << 16)
                            + ((passPoints[pos + 3] & 0xff) << 24);
                    pos += 4;
                    passPoint.y = (passPoints[pos] & 0xff) + ((passPoints[pos + 1] & 0xff) << 8) + ((passPoints[pos + 2] & 0xff) << 16)
                            + ((passPoints[pos + 3] & 0xff) << 24);
                    pos += 4;
                    byte kind = passPoints[pos];
                    pos++;
                    if (kind == 3) {
                        applies = true;
                    } else if (kind == 1) {
                        if (NaviHelper.navType != NavType.NAVTYPETour) {
                            applies = true;
                        }
                    } else if (kind == 2) {
                        if (NaviHelper.navType == NavType.NAVTYPETour || NaviHelper.navType == NavType.NAVTYPEAny) {
                            applies = true;
                        }
                    } else if (kind == 5) {
                        if (NaviHelper.navType != NavType.NAVTYPENon) {
                            applies = true;
                        }
                        mode[0] = 2;
                    }
                    if (applies) {
                        double dx = NaviHelper.cosLatitude * (target.x - passPoint.x);
                        double dy = target.y - passPoint.y;
                        // Points farther from target than distanceToEnd + 20 are skipped, which
                        // leaves out points lying behind the user relative to the target.
                        if (distanceToEnd + 20 > Math.sqrt(dx * dx + dy * dy)) {
                            double px = NaviHelper.cosLatitude * (x - passPoint.x);
                            double py = y - passPoint.y;
                            double distance = Math.sqrt(px * px + py * py);
                            if ((int) distance < nearestDistance) {
                                nearestDistance = (int) distance;
                                // nearestPos is the offset of the entry's 4-byte name index, which
                                // follows the kind byte.
                                nearestPos = pos;
                            }
                        }
                    }
                    pos += 4;
                }
                // The trigger radius is ten seconds of travel with a floor of 50: at speed 8 it is
                // 80, and at speed 3 it stays 50.
                int popDistance = (int) (10.0 * speed);
                // A point already announced (same table offset) is not repeated until
                // spokenPassPoint is reset.
                if (nearestDistance < (popDistance < 50 ? 50 : popDistance) && spokenPassPoint != nearestPos) {
                    if (NaviHelper.passPointCooldown == 0) {
                        int nameIndex = NaviHelper.readInt(passPoints, nearestPos);
                        // An index beyond the name table yields an empty name.
                        szPassing = nameIndex < this.nameCount ? this.names[nameIndex] : "";
                        pendingPassPoint = nearestPos;
                        return szPassing;
                    }
                    // When a point is due but passPointCooldown is still running, the cooldown is
                    // cut to 3 so the name follows shortly.
                    if (NaviHelper.passPointCooldown > 3) {
                        NaviHelper.passPointCooldown = 3;
                    }
                }
            }
            szPassing = "";
        } else {
            szPassing = "";
        }
        return szPassing;
    }

    /**
     * Turns a hint record into text. Byte 0 is a kind (0 means none) and bytes 1..4 are a
     * little-endian index into names. Kind 2 is silent in vehicle and walker modes and kind 1 is
     * silent in Tour mode. An index outside the table gives null from getNameAt.
     */
    private String describeByNavType(byte[] hint, NavType navType) {
        String text;
        if (hint == null) {
            text = "";
        } else if (hint[0] == 0) {
            text = "";
        } else {
            switch (navType) {
                case NAVTYPEVehicle:
                case NAVTYPEWalker:
                    if (hint[0] == 2) {
                        return "";
                    }
                    break;
                case NAVTYPETour:
                    if (hint[0] == 1) {
                        return "";
                    }
                    break;
                default:
                    break;
            }
            text = getNameAt((hint[1] & 0xff) + ((hint[2] & 0xff) << 8) + ((hint[3] & 0xff) << 16) + ((hint[4] & 0xff) << 24));
        }
        return text;
    }

    /**
     * Returns range when it is non-negative; otherwise returns a per-turn-type default, but never
     * less than minRange. Example: range -1, turn type 7 and minRange 40 give 40, because the
     * default 30 is smaller; with turn type 9 the result is 50.
     */
    private short chooseRange(short range, byte turnType, short minRange) {
        if (range < 0) {
            int value;
            switch (turnType) {
                case 0:
                    value = 40;
                    break;
                case 1:
                    value = 40;
                    break;
                case 4:
                    value = 40;
                    break;
                case 5:
                    value = 40;
                    break;
                case 6:
                    value = 40;
                    break;
                case 7:
                    value = 30;
                    break;
                case 8:
                    value = 30;
                    break;
                case 9:
                    value = 50;
                    break;
                default:
                    value = 5;
                    break;
            }
            if (value >= minRange) {
                minRange = (short) value;
            }
        } else {
            minRange = range;
        }
        return minRange;
    }

    /**
     * Copies every field, so the target can then be modified without touching the source object.
     */
    private void copyHit(Settings target, Settings source) {
        target.visible = source.visible;
        target.mode = source.mode;
        target.zoom = source.zoom;
        target.width = source.width;
        target.height = source.height;
        target.offsetX = source.offsetX;
        target.offsetY = source.offsetY;
    }

    /**
     * Rewrites each pass point's name index from the old name table into the rebuilt one, adding
     * names through addName. Entries are 13 bytes after the count byte, so entry i's kind byte
     * sits at i * 13 + 9. Kind 4 entries carry a radius instead of a name index and are left
     * alone. Indexes outside oldNames, or a null oldNames, leave the stored value unchanged.
     */
    private void remapPassPointNames(byte[] passPoints, String[] oldNames) {
        if (passPoints != null) {
            short count = (short) (passPoints[0] & 0xff);
            for (short i = 0; i < count; i++) {
                int pos = i * 13 + 9;
                if (passPoints[pos] != 4) {
                    pos++;
                    if (oldNames != null) {
                        int oldIndex = NaviHelper.readInt(passPoints, pos);
                        if (oldIndex >= 0 && oldIndex < oldNames.length) {
                            NaviHelper.writeInt(passPoints, pos, addName(oldNames[oldIndex]));
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the stop manager for a stop prompt; resultCode receives a code that selects how the
     * text is delivered. Returns true whenever a non-empty prompt arrived while guideCooldown was
     * zero, even if the toast was refused, and updatePosition then skips segment matching for this
     * sample.
     */
    private boolean sendGuide(int x, int y, long time, float speed, short heading, Handler handler) {
        String szGuide = this.guideManager.nextStopHint(x, y, time, speed, heading, this.resultCode);
        boolean sent;
        if (szGuide != null && szGuide.length() > 0 && NaviHelper.guideCooldown == 0) {
            if (this.resultCode[0] == 3) {
                // Code 3 treats the text as an audio file to play rather than show, and sets no
                // cooldowns.
                CameraHub.playAudioFile(NaviHelper.audioPlayer, szGuide, (byte) 60, handler, -1, true);
            } else if (NaviHelper.showToast(szGuide, (byte) 60, this.resultCode[0])) {
                // The cooldown grows with text length: a 40-character prompt gives 40 * 60 / 400 +
                // 120 = 126.
                NaviHelper.guideCooldown = szGuide.length() * 60 / 400 + 120;
                // Other prompt kinds are pushed back to at least 5 so they do not follow
                // immediately after the stop prompt.
                if (NaviHelper.passPointCooldown < 5) {
                    NaviHelper.passPointCooldown = 5;
                }
                if (NaviHelper.hintCooldown < 5) {
                    NaviHelper.hintCooldown = 5;
                }
                if (NaviHelper.alongRoadCooldown < 5) {
                    NaviHelper.alongRoadCooldown = 5;
                }
                if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                    NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                }
                if (NaviHelper.rejoinCooldown < 5) {
                    NaviHelper.rejoinCooldown = 5;
                }
            }
            sent = true;
        } else {
            sent = false;
        }
        return sent;
    }

    /**
     * Returns true when (x, y) lies inside any kind 4 area of the pass-point table; other kinds
     * are skipped. The distance uses x scaled by cosLatitude and is truncated before being
     * compared with the radius. A null table returns false.
     */
    private boolean hasPointNear(int x, int y, byte[] points) {
        Point point = new Point();
        if (points != null) {
            int remaining = (short) (points[0] & 0xff);
            int pos = 1;
            while (remaining > 0) {
                remaining--;
                point.x = (points[pos] & 0xff) + ((points[pos + 1] & 0xff) << 8) + ((points[pos + 2] & 0xff) << 16)
                        + ((points[pos + 3] & 0xff) << 24);
                pos += 4;
                point.y = (points[pos] & 0xff) + ((points[pos + 1] & 0xff) << 8) + ((points[pos + 2] & 0xff) << 16)
                        + ((points[pos + 3] & 0xff) << 24);
                int kindPos = pos + 4;
                byte kind = points[kindPos];
                pos = kindPos + 1;
                // kind 4 is an area with a radius instead of a name index
                if (kind == 4) {
                    // The radius is the low two bytes of the 4-byte field, read little-endian.
                    short radius = (short) ((points[pos] & 0xff) + ((points[pos + 1] & 0xff) << 8));
                    double dx = NaviHelper.cosLatitude * (x - point.x);
                    double dy = y - point.y;
                    if ((int) Math.sqrt(dx * dx + dy * dy) < radius) {
                        return true;
                    }
                }
                pos += 4;
            }
        }
        return false;
    }

    /**
     * Turn levels 1 to 9 map to describeExitType phrases; any other level, including 10 and 11,
     * gives an empty string.
     */
    private String describeGuideLevel(byte level) {
        String szDir = null;
        if (level >= 1 && level <= 9) {
            szDir = describeExitType(level);
        }
        return szDir == null || szDir.length() <= 0 ? "" : szDir;
    }

    /**
     * Same remapping as remapPassPointNames, for a single hint record: a positive kind byte
     * followed by a 4-byte name index at offset 1. Kind 0 and negative kinds are left alone.
     */
    private void remapHintName(byte[] hint, String[] oldNames) {
        if (hint != null && hint.length > 0 && hint[0] != 0 && hint[0] > 0 && oldNames != null) {
            int oldIndex = NaviHelper.readInt(hint, 1);
            if (oldIndex >= 0 && oldIndex < oldNames.length) {
                NaviHelper.writeInt(hint, 1, addName(oldNames[oldIndex]));
            }
        }
    }

    /**
     * Writes the road block: a 4-byte block size, then the name text in the form
     * start{label/endLabel}[p2000]end ending in a zero byte, then the segment data from
     * writeSegments, then a checksum byte. The size comes from computeBlockSize, so the two must
     * count the same bytes. Returns that size.
     */
    private int writeRoadBlock(byte[] data, int position, short format) {
        int blockSize = computeBlockSize();
        NaviHelper.writeInt(data, position, blockSize);
        int pos = position + 4;
        if (this.startRoadName != null && this.startRoadName.length() > 0) {
            // The returned length covers the terminator. Subtracting one lets the next piece
            // overwrite the terminator, so the pieces join into one string.
            pos += NaviHelper.writeGbkString(data, pos, this.startRoadName) - 1;
        }
        if (this.roadLabel != null && this.roadLabel.length() > 0 || this.endRoadLabel != null && this.endRoadLabel.length() > 0) {
            // Braces and the slash are written as ASCII bytes 123, 47 and 125; parseSegments
            // splits on the same bytes.
            data[pos] = 123;
            pos++;
            int slashPos = pos + (NaviHelper.writeGbkString(data, pos, this.roadLabel) - 1);
            data[slashPos] = 47;
            int secondPos = slashPos + 1;
            int closePos = secondPos + (NaviHelper.writeGbkString(data, secondPos, this.endRoadLabel) - 1);
            data[closePos] = 125;
            pos = closePos + 1;
        }
        if (this.endRoadName != null && this.endRoadName.length() > 0) {
            // The fixed tag before the end name is 7 bytes. parseSegments discards whatever lies
            // between the square brackets.
            NaviHelper.writeGbkString(data, pos, "[p2000]");
            pos += 7;
            pos += NaviHelper.writeGbkString(data, pos, this.endRoadName);
        } else {
            // Without an end name, a single zero byte ends the name text.
            data[pos] = 0;
            pos++;
        }
        // the segment block starts with its own size; keep the 4 bytes it overwrites
        pos -= 4;
        int saved = NaviHelper.readInt(data, pos);
        writeSegments(data, pos, format);
        NaviHelper.writeInt(data, pos, saved);
        byte checksum = 0;
        // The XOR of the first blockSize - 1 bytes goes into the last byte, so the whole block
        // XORs to zero, which parseSegments checks.
        for (int i = 1; i < blockSize; i++) {
            checksum ^= data[position];
            position++;
        }
        data[position] = checksum;
        return blockSize;
    }

    /**
     * Joins title and subtitle with '|' for storage; parseHeader splits on the first '|'. Returns
     * null only when both are null. A title without a subtitle is stored as "title|" and reads
     * back with an empty subtitle.
     */
    private String buildDisplayName() {
        String szDispName = this.routeTitle;
        if (szDispName != null) {
            if (this.routeSubtitle != null) {
                szDispName = new StringBuilder(String.valueOf(szDispName)).append("|").append(this.routeSubtitle).toString();
            } else {
                szDispName = new StringBuilder(String.valueOf(szDispName)).append("|").toString();
            }
        } else if (this.routeSubtitle != null) {
            szDispName = "|" + this.routeSubtitle;
        }
        return szDispName;
    }

    /**
     * Classifies a position for computeGuideStatus: 0 when it lies within scaleLevel minus
     * accuracy of some segment, 1 when it lies only within scaleLevel plus accuracy, 2 when it
     * lies outside all segments, and 0 when the route has no segments. Example: scaleLevel 50 and
     * accuracy 20 give an inner width of 30 and an outer width of 70. If accuracy reaches 50, the
     * inner test is skipped for that segment.
     */
    byte classifyFix(Style fix) {
        if (this.segmentCount >= 1) {
            boolean nearEdge = false;
            for (short i = 0; i < this.segmentCount; i++) {
                // The first segment with an inner hit returns 0 at once; outer hits are only
                // remembered.
                if ((short) (this.segments[i].scaleLevel - fix.accuracy) > 0
                        && NaviHelper.findNearestSegment(fix.x, fix.y, this.segments[i].pointCount, this.segments[i].startPoint, this.segments[i].endPoint, this.segments[i].offsets, (short) (this.segments[i].scaleLevel - fix.accuracy)).width > 0) {
                    return 0;
                }
                nearEdge = NaviHelper.findNearestSegment(fix.x, fix.y, this.segments[i].pointCount, this.segments[i].startPoint, this.segments[i].endPoint, this.segments[i].offsets, (short) (this.segments[i].scaleLevel + fix.accuracy)).width > 0 ? true : nearEdge;
            }
            return nearEdge ? (byte) 1 : (byte) 2;
        }
        return 0;
    }

    /**
     * Parses a whole route image: checks the 4,3,2,1 magic, reads the header fields for the stored
     * format, then hands the road block to parseSegments. Returns 1 for a wrong magic or
     * unsupported format, 2 when the byte at offset 6 is non-zero or a string runs past the data,
     * and otherwise the result of parseSegments (0 on success). The route is cleared first, so a
     * failed parse leaves an empty guide.
     */
    public byte parseHeader(byte[] data) {
        byte result = 1;
        // clearRoute runs before any check, and names is then seeded with the empty entry at index
        // 0.
        clearRoute();
        if (data[0] == 4 && data[1] == 3 && data[2] == 2 && data[3] == 1) {
            this.nameCount = 1;
            this.names = new String[this.nameCount];
            this.names[0] = "";
            short format = (short) ((data[4] & 0xff) + ((data[5] & 0xff) << 8));
            // Format 257 is accepted in addition to anything up to formatVersion, and it takes the
            // format-above-5 paths.
            if (format <= this.formatVersion || format == 257) {
                if (data[6] != 0) {
                    result = 2;
                } else {
                    int pos;
                    if (format > 3) {
                        this.lastUpdateSec = NaviHelper.readInt(data, 7);
                        this.lastSaveSec = NaviHelper.readInt(data, 11);
                        this.roadClass = NaviHelper.readShort(data, 15);
                        this.totalTime = NaviHelper.readInt(data, 17);
                        this.routeFlags = NaviHelper.readShort(data, 21);
                        this.routeDistance = NaviHelper.readInt(data, 23);
                        this.routeWidth = NaviHelper.readShort(data, 27);
                        this.routeScore = NaviHelper.readInt(data, 29);
                        // The byte at offset 33 only sets isFlagged here, because parseSegments
                        // overwrites the tentative result later.
                        if (data[33] == 0) {
                            result = 0;
                        }
                        this.isFlagged = result != 0;
                        // Each string length is used as the step to the next field, so it covers
                        // the terminator and title, note and destination follow one another
                        // directly.
                        int titleLength = NaviHelper.cStringLength(data, 34);
                        // Returns 2 if the title leaves fewer than six bytes of data after it.
                        if (titleLength + 34 + 6 >= data.length) {
                            return 2;
                        }
                        this.routeTitle = NaviHelper.readGbkString(data, 34, titleLength);
                        if (this.routeTitle != null) {
                            // 124 is '|'; see buildDisplayName for the joined form.
                            int separator = this.routeTitle.indexOf(124);
                            if (separator >= 0) {
                                this.routeSubtitle = this.routeTitle.substring(separator + 1);
                                this.routeTitle = this.routeTitle.substring(0, separator);
                            }
                        } else {
                            this.routeSubtitle = null;
                        }
                        int notePos = titleLength + 34;
                        int noteLength = NaviHelper.cStringLength(data, notePos);
                        this.routeNote = NaviHelper.readGbkString(data, notePos, noteLength);
                        int destinationPos = notePos + noteLength;
                        int destinationLength = NaviHelper.cStringLength(data, destinationPos);
                        this.destinationName = NaviHelper.readGbkString(data, destinationPos, destinationLength);
                        pos = destinationPos + destinationLength;
                    } else {
                        pos = 7;
                    }
                    // How the route id is stored depends on the format: as text for format 5, as a
                    // 4-byte integer above 5, and not at all below 5 (id 0). In those older
                    // formats a 4-byte field is skipped only when its low 16 bits are zero.
                    if (format == 5) {
                        int idLength = NaviHelper.cStringLength(data, pos);
                        this.routeId = Integer.parseInt(NaviHelper.readGbkString(data, pos, idLength));
                        pos += idLength;
                    } else if (format > 5) {
                        this.routeId = NaviHelper.readInt(data, pos);
                        pos += 4;
                    } else {
                        this.routeId = 0;
                        if ((short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)) == 0) {
                            pos += 4;
                        }
                    }
                    // Format 7 and above add the two road-name lists, the timeout, the last hint
                    // type, and the saved index and offset. The string parts are checked against
                    // the data length.
                    if (format >= 7) {
                        int namesLength = NaviHelper.cStringLength(data, pos);
                        if (pos + namesLength >= data.length) {
                            return 2;
                        }
                        this.roadNames = NaviHelper.readGbkString(data, pos, namesLength);
                        int extraPos = pos + namesLength;
                        int extraLength = NaviHelper.cStringLength(data, extraPos);
                        if (extraPos + extraLength >= data.length) {
                            return 2;
                        }
                        this.roadNamesExtra = NaviHelper.readGbkString(data, extraPos, extraLength);
                        int timeoutPos = extraPos + extraLength;
                        this.routeTimeout = NaviHelper.readShort(data, timeoutPos);
                        int hintPos = timeoutPos + 2;
                        this.lastHintType = data[hintPos];
                        int indexPos = hintPos + 1;
                        this.currentIndex = NaviHelper.readInt(data, indexPos);
                        int offsetPos = indexPos + 4;
                        this.currentOffset = NaviHelper.readInt(data, offsetPos);
                        pos = offsetPos + 4;
                    }
                    // parseSegments reads the rest of the data, and its result becomes the return
                    // value.
                    result = parseSegments(data, pos, format);
                    recomputeBounds();
                    // remainingDistance depends on guideType and startPoint, which parseSegments
                    // has just set.
                    this.remainingDistance = getRemainingDistance();
                    this.isCalculating = false;
                }
            }
        }
        return result;
    }

    /**
     * Truncated or malformed data shows up as index or negative-size exceptions inside
     * parseHeader. These become result 2, with the route cleared again, so callers only see codes.
     */
    private byte parseHeaderChecked(byte[] data) {
        try {
            return parseHeader(data);
        } catch (IndexOutOfBoundsException e) {
            clearRoute();
            return 2;
        } catch (NegativeArraySizeException e) {
            clearRoute();
            return 2;
        }
    }

    /**
     * Undoes the scramble, then parses. The format at bytes 4 and 5 is read before scrambleBlock
     * runs; the four seed bytes at the chosen offset (10 for formats above 3, else 7) stay as
     * stored. Unlike parseHeaderChecked, exceptions from malformed data propagate to the caller.
     */
    public byte loadFromBytes(byte[] data, int end) {
        scrambleBlock(data, (short) ((data[4] & 0xff) + ((data[5] & 0xff) << 8)) > 3 ? (short) 10 : (short) 7, end);
        return parseHeader(data);
    }

    /**
     * Parses the road block at start: a size field (4 bytes from format 7, else 2), the name text,
     * then the version, name tables, route values, segments, stops and links. Returns 2 when the
     * block does not fit in data or its XOR is not zero, else 0. The size counts the size field
     * itself, since the XOR starts at start.
     */
    public byte parseSegments(byte[] data, int start, short format) {
        int size;
        if (format >= 7) {
            size = (data[start] & 0xff) + ((data[start + 1] & 0xff) << 8) + ((data[start + 2] & 0xff) << 16) + ((data[start + 3] & 0xff) << 24);
        } else {
            size = (data[start] & 0xff) + ((data[start + 1] & 0xff) << 8);
        }
        // The block must end strictly before the end of the data.
        if (start + size < data.length) {
            byte checksum = 0;
            for (int i = start; i < start + size; i++) {
                checksum ^= data[i];
            }
            if (checksum == 0) {
                this.roadLabel = null;
                this.startRoadName = null;
                this.endRoadName = null;
                int pos;
                if (format >= 7) {
                    pos = start + 4;
                } else {
                    pos = start + 2;
                }
                // name text: start{label/endLabel}[end]
                byte[] nameBuffer = new byte[NaviHelper.cStringLength(data, pos)];
                int length = 0;
                int state = 1;
                // State 1 collects the start name, state 2 the label inside braces, state 3 the
                // end name after the bracket tag. Example: Main{A/B}[p2000]Park gives start Main,
                // label A/B (split below into A and B) and end Park; the tag inside the brackets
                // is dropped when ']' resets the buffer.
                for (; data[pos] != 0; pos++) {
                    if (data[pos] == 123) {
                        try {
                            this.startRoadName = new String(nameBuffer, 0, length, "gbk");
                        } catch (UnsupportedEncodingException e) {
                            this.startRoadName = null;
                        }
                        state = 2;
                        length = 0;
                    } else if (data[pos] == 125) {
                        try {
                            this.roadLabel = new String(nameBuffer, 0, length, "gbk");
                        } catch (UnsupportedEncodingException e) {
                            this.roadLabel = null;
                        }
                    } else if (data[pos] == 91) {
                        if (state == 1) {
                            try {
                                this.startRoadName = new String(nameBuffer, 0, length, "gbk");
                            } catch (UnsupportedEncodingException e) {
                                this.startRoadName = null;
                            }
                        }
                        state = 3;
                        length = 0;
                    } else if (data[pos] == 93) {
                        length = 0;
                    } else {
                        nameBuffer[length] = data[pos];
                        length++;
                    }
                }
                // Text collected after the last delimiter becomes the start name when no delimiter
                // appeared, or the end name after the bracket tag; in state 2 it is unused.
                switch (state) {
                    case 1:
                        try {
                            this.startRoadName = new String(nameBuffer, 0, length, "gbk");
                            break;
                        } catch (UnsupportedEncodingException e) {
                            this.startRoadName = null;
                            break;
                        }
                    case 3:
                        try {
                            this.endRoadName = new String(nameBuffer, 0, length, "gbk");
                            break;
                        } catch (UnsupportedEncodingException e) {
                            this.endRoadName = null;
                            break;
                        }
                    default:
                        break;
                }
                int p = pos + 1;
                // The braced label is re-encoded and split at its first '/', and the text after
                // the slash becomes endRoadLabel. A label without a slash leaves endRoadLabel
                // null.
                if (this.roadLabel != null) {
                    int labelLength = NaviHelper.gbkLength(this.roadLabel);
                    NaviHelper.writeGbkString(nameBuffer, 0, this.roadLabel);
                    this.endRoadLabel = null;
                    for (int i = 0; i < labelLength; i++) {
                        if (nameBuffer[i] == 47) {
                            if (i > 0) {
                                try {
                                    this.roadLabel = new String(nameBuffer, 0, i, "gbk");
                                } catch (UnsupportedEncodingException e) {
                                    this.roadLabel = null;
                                }
                            }
                            i++;
                            try {
                                this.endRoadLabel = new String(nameBuffer, i, labelLength - i, "gbk");
                                break;
                            } catch (UnsupportedEncodingException e) {
                                this.endRoadLabel = null;
                                break;
                            }
                        }
                    }
                }
                // The first byte after the name text is the block version; writeSegments stores
                // its format argument there.
                this.blockVersion = data[p];
                p++;
                if (this.blockVersion >= 3) {
                    this.routeSpeed = NaviHelper.readShort(data, p);
                    int timePos = p + 2;
                    this.routeTime = NaviHelper.readInt(data, timePos);
                    // 44 bytes after the time are skipped on read, and writeSegments does not
                    // write them.
                    p = timePos + 4 + 44;
                    // The name count is 4 bytes from format 9 on and 2 bytes before.
                    if (format >= 9) {
                        this.nameCount = NaviHelper.readInt(data, p);
                        p += 4;
                    } else {
                        this.nameCount = NaviHelper.readShort(data, p);
                        p += 2;
                    }
                    this.names = null;
                    if (this.nameCount > 0) {
                        this.names = new String[this.nameCount];
                    }
                    for (int i = 0; i < this.nameCount; i++) {
                        int nameLength = NaviHelper.cStringLength(data, p);
                        this.names[i] = NaviHelper.readGbkString(data, p, nameLength);
                        p += nameLength;
                    }
                    // Formats before 9 carry a second string table, which is skipped here; from
                    // format 9 a point-name table is read instead.
                    if (format < 9) {
                        short skipCount = NaviHelper.readShort(data, p);
                        p += 2;
                        for (int i = 0; i < skipCount; i++) {
                            p += NaviHelper.cStringLength(data, p);
                        }
                    }
                    if (format >= 9) {
                        this.pointNameCount = NaviHelper.readShort(data, p);
                        p += 2;
                        this.pointNames = null;
                        if (this.pointNameCount > 0) {
                            this.pointNames = new String[this.pointNameCount];
                        }
                        for (int i = 0; i < this.pointNameCount; i++) {
                            int nameLength = NaviHelper.cStringLength(data, p);
                            this.pointNames[i] = NaviHelper.readGbkString(data, p, nameLength);
                            p += nameLength;
                        }
                    }
                }
                // routeLength is a 3-byte field. writeSegments writes 4 bytes there and lets the
                // stage byte overwrite the fourth.
                this.totalLength = (data[p] & 0xff) + ((data[p + 1] & 0xff) << 8) + ((data[p + 2] & 0xff) << 16)
                        + ((data[p + 3] & 0xff) << 24);
                int codePos = p + 4;
                this.routeCode = (short) ((data[codePos] & 0xff) + ((data[codePos + 1] & 0xff) << 8));
                int lengthPos = codePos + 2;
                this.routeLength = (data[lengthPos] & 0xff) + ((data[lengthPos + 1] & 0xff) << 8) + ((data[lengthPos + 2] & 0xff) << 16);
                int stagePos = lengthPos + 3;
                this.routeStage = data[stagePos];
                int q = stagePos + 1;
                // The stage byte packs guideType in the high nibble and routeStage in the low one:
                // 0x52 gives guideType 5 and routeStage 2.
                this.guideType = (byte) ((this.routeStage & 0xf0) >> 4);
                this.routeStage &= 0xf;
                // Before version 7 the start point is stored explicitly; from version 7 it is
                // taken from the first stop below.
                if (this.blockVersion < 7) {
                    this.startPoint.x = (data[q] & 0xff) + ((data[q + 1] & 0xff) << 8) + ((data[q + 2] & 0xff) << 16)
                            + ((data[q + 3] & 0xff) << 24);
                    q += 4;
                    this.startPoint.y = (data[q] & 0xff) + ((data[q + 1] & 0xff) << 8) + ((data[q + 2] & 0xff) << 16)
                            + ((data[q + 3] & 0xff) << 24);
                    q += 4;
                }
                this.segmentCount = (short) ((data[q] & 0xff) + ((data[q + 1] & 0xff) << 8));
                q += 2;
                if (this.segmentCount > 0) {
                    this.segments = new BusLine[this.segmentCount];
                    for (int i = 0; i < this.segmentCount; i++) {
                        this.segments[i] = new BusLine();
                        // Segments look up their name indexes in this guide's tables.
                        this.segments[i].nameTable = this;
                        // readFrom returns the number of bytes it consumed, which moves q to the
                        // next segment.
                        q += this.segments[i].readFrom(data, q, this.blockVersion);
                    }
                }
                if (this.blockVersion > 2) {
                    q += this.guideManager.readFrom(data, q, this.blockVersion);
                    // Before version 7, a kind 1 stop with zero radii is inserted at startPoint.
                    // From version 7 on, startPoint becomes the first stop's position object
                    // itself.
                    if (this.blockVersion < 7) {
                        PoiItem stop = new PoiItem();
                        stop.position = this.startPoint;
                        stop.outerRadius = 0;
                        stop.innerRadius = 0;
                        stop.sectorRadius = 0;
                        stop.kind = 1;
                        this.guideManager.insertStop(stop);
                    } else if (this.guideManager.count > 0) {
                        this.startPoint = this.guideManager.stops[0].position;
                    }
                }
                if (this.blockVersion >= 7) {
                    this.routeLinks.read(data, q);
                }
                recomputeBounds();
                return 0;
            }
            return 2;
        }
        return 2;
    }

    /**
     * Returns the path length from (x, y) to point pointIndex of the segment and on through every
     * later point to the last one. x differences are scaled by latScale and the total is
     * multiplied by 1.1117624. describeNearest and buildDirectionHint use a result under 30 to
     * choose mode 2.
     */
    int computeSegmentLength(int x, int y, int segmentIndex, int pointIndex, double latScale) {
        BusLine segment = this.segments[segmentIndex];
        Point point = segment.locatePoint((short) pointIndex);
        double length = Math.sqrt((point.x - x) * (point.x - x) * latScale * latScale + (double) (point.y - y) * (point.y - y));
        short i = (short) (pointIndex + 1);
        while (i < segment.pointCount) {
            Point next = segment.locatePoint(i);
            length += Math.sqrt((point.x - next.x) * (point.x - next.x) * latScale * latScale
                    + (double) (point.y - next.y) * (point.y - next.y));
            i++;
            point = next;
        }
        return (int) (1.1117624 * length);
    }

    /**
     * Writes the header in the layout with a 4-byte routeId and the format 7 fields, whatever the
     * format argument, followed by the road block. Returns computeSaveSize, the byte count that
     * saveToFile and saveNamedFile write.
     */
    public int writeToBytes(byte[] data, short format) {
        int size = computeSaveSize();
        // 0x01020304 written little endian gives the 4,3,2,1 magic
        NaviHelper.writeInt(data, 0, 16909060);
        NaviHelper.writeShort(data, 4, format);
        data[6] = 0;
        NaviHelper.writeInt(data, 7, this.lastUpdateSec);
        NaviHelper.writeInt(data, 11, this.lastSaveSec);
        NaviHelper.writeShort(data, 15, this.roadClass);
        NaviHelper.writeInt(data, 17, this.totalTime);
        NaviHelper.writeShort(data, 21, this.routeFlags);
        NaviHelper.writeInt(data, 23, this.routeDistance);
        NaviHelper.writeShort(data, 27, this.routeWidth);
        NaviHelper.writeInt(data, 29, this.routeScore);
        if (this.isFlagged) {
            data[33] = 1;
        } else {
            data[33] = 0;
        }
        // Each returned length covers the terminator, so the next field starts right after it.
        int notePos = NaviHelper.writeGbkString(data, 34, buildDisplayName()) + 34;
        int destinationPos = notePos + NaviHelper.writeGbkString(data, notePos, this.routeNote);
        int idPos = destinationPos + NaviHelper.writeGbkString(data, destinationPos, this.destinationName);
        NaviHelper.writeInt(data, idPos, this.routeId);
        int namesPos = idPos + 4;
        int extraPos = namesPos + NaviHelper.writeGbkString(data, namesPos, this.roadNames);
        int timeoutPos = extraPos + NaviHelper.writeGbkString(data, extraPos, this.roadNamesExtra);
        NaviHelper.writeShort(data, timeoutPos, this.routeTimeout);
        int hintPos = timeoutPos + 2;
        data[hintPos] = this.lastHintType;
        int indexPos = hintPos + 1;
        NaviHelper.writeInt(data, indexPos, this.currentIndex);
        int offsetPos = indexPos + 4;
        NaviHelper.writeInt(data, offsetPos, this.currentOffset);
        // The road block follows the saved offset directly.
        writeRoadBlock(data, offsetPos + 4, format);
        return size;
    }

    /**
     * Projects (x, y) onto the line through the two points. It returns the foot in
     * offsetX/offsetY, the distance to it in height (x scaled by cosLatitude) and a status in
     * width. A leg shorter than 5 units (squared length under 25) uses its midpoint with status 4.
     * Example: leg (0,0)-(10,0) and point (4,3) project to (4,0); the x offsets 4 and -6 have a
     * negative product, so the status is 1 and height is 3.
     */
    public Settings projectOnLine(int x, int y, int fromX, int fromY, int toX, int toY) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dx2 = dx * dx;
        double dy2 = dy * dy;
        double projectedX;
        double projectedY;
        int info;
        if (dx2 + dy2 < 25.0) {
            projectedX = (fromX + toX) / 2;
            projectedY = (fromY + toY) / 2;
            info = 4;
        } else {
            projectedX = -(((fromY - y) * dy * dx - fromX * dy2 - x * dx2) / (dx2 + dy2));
            projectedY = -((dx * (dy * (fromX - x)) - y * dy2 - fromY * dx2) / (dx2 + dy2));
            // When both x offsets are under 3 the leg is nearly vertical, so the y offsets decide
            // which end is nearer.
            double offFromX = projectedX - fromX;
            double offToX = projectedX - toX;
            double offFromY = projectedY - fromY;
            double offToY = projectedY - toY;
            // 1: inside the segment, -2: beyond the start, -1: beyond the end
            info = offToX * offFromX + offFromY * offToY <= 0.0 ? 1
                    : Math.abs(offFromX) < 3.0 && Math.abs(offToX) < 3.0 ? Math.abs(offFromY) < Math.abs(offToY) ? -2 : -1
                    : Math.abs(offFromX) < Math.abs(offToX) ? -2 : -1;
        }
        Settings projectResult = new Settings();
        projectResult.offsetX = (int) projectedX;
        projectResult.offsetY = (int) projectedY;
        double distanceX = (projectedX - x) * NaviHelper.cosLatitude;
        double distanceY = projectedY - y;
        projectResult.height = (int) Math.sqrt(distanceY * distanceY + distanceX * distanceX);
        projectResult.width = info;
        return projectResult;
    }

    /**
     * Casts a line from (x, y) along the heading and returns, in width, the index of the first leg
     * of the segment that the line crosses within the leg's extent, with the crossing point in
     * offsetX/offsetY; width stays -1 when no leg is crossed. Heading units are two degrees, so
     * heading 90 maps to pi radians. sin is derived from cos and takes its sign from heading > 90.
     * The crossing can lie on either side of the position.
     */
    Settings projectToSegment(int x, int y, short heading, BusLine segment) {
        Point start = segment.startPoint;
        double cos = Math.cos(heading / 90.0 * 3.1415926);
        double sin = Math.sqrt(1.0 - cos * cos);
        if (heading > 90) {
            sin = -sin;
        }
        Settings hit = new Settings();
        hit.width = -1;
        for (short i = 1; i < segment.pointCount; i++) {
            Point point = segment.locatePoint(i);
            double denominator = (start.y - point.y) * sin - (point.x - start.x) * cos;
            double numerator = ((double) (point.x - start.x) * (start.y - y) + (double) (start.y - point.y) * start.x) * sin
                    - x * cos * (point.x - start.x);
            // Legs nearly parallel to the heading are skipped.
            if (Math.abs(denominator) > 1e-20) {
                boolean valid = true;
                hit.offsetX = (int) (numerator / denominator);
                if (Math.abs(sin) > 1e-10) {
                    hit.offsetY = (int) (y - (hit.offsetX - x) * cos / sin);
                } else if (point.x != start.x) {
                    hit.offsetY = start.y - (start.y - point.y) * (hit.offsetX - start.x) / (point.x - start.x);
                } else {
                    valid = false;
                }
                if (valid) {
                    // The containment test uses the leg's longer axis, so a small extent along the
                    // other axis does not reject a valid crossing.
                    if (Math.abs(point.x - start.x) > Math.abs(point.y - start.y)) {
                        if ((start.x - hit.offsetX) * (hit.offsetX - point.x) >= 0) {
                            hit.width = i;
                            return hit;
                        }
                    } else if ((start.y - hit.offsetY) * (hit.offsetY - point.y) >= 0) {
                        hit.width = i;
                        return hit;
                    }
                }
            }
            start = point;
        }
        return hit;
    }

    public RecordInfo getEmptyBlock() {
        return null;
    }

    /**
     * Walks a chain of lookup stages from the given stage upward and returns the first item found:
     * a flagged entry, a road-name entry from offset, an empty result, destination lookups by kind
     * 3, 4 and 5, then stop alerts. Each stage that misses recurses into the next one with offset
     * 0, and the stage number only increases, so the recursion is bounded. Items found in stages 0
     * to 6 get poiIndex -1.
     */
    public RecordInfo resolveNavItem(int cmd, int stage, short offset, boolean all) {
        RecordInfo item = null;
        switch (stage) {
            case 0:
                item = getNullResultFlagged(all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 1, (short) 0, all);
                break;
            case 1:
                item = findRoadResult(offset, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 2, (short) 0, all);
                break;
            case 2:
                item = getEmptyResult(all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 3, (short) 0, all);
                break;
            case 3:
                item = CameraHub.findNavItem(false, this.destinationName, (short) 0, 3, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 4, (short) 0, all);
                break;
            case 4:
                item = CameraHub.findNavItem(false, this.destinationName, offset, 3, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = CameraHub.findNavItem(false, this.destinationName, (short) 0, 4, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 5, (short) 0, all);
                break;
            case 5:
                item = CameraHub.findNavItem(false, this.destinationName, offset, 4, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = CameraHub.findNavItem(false, this.destinationName, (short) 0, 5, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(-1, 6, (short) 0, all);
                break;
            case 6:
                item = CameraHub.findNavItem(false, this.destinationName, offset, 5, all);
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = getEmptyBlock();
                if (item != null) {
                    item.poiIndex = -1;
                    break;
                }
                item = resolveNavItem(0, 7, (short) 0, all);
                break;
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Alert stages fall back to an item with index 30 that names the route file. 30 is
                // also the stage handled below, which marks the guide dirty and answers with index
                // 31.
                item = this.guideManager.findAlert((short) cmd, stage, offset, all);
                if (item == null) {
                    item = new RecordInfo();
                    item.index = 30;
                    item.name = this.navFileName;
                }
                break;
            case 30:
                item = new RecordInfo();
                this.needsRefresh = true;
                item.index = 31;
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * roadNames holds '^'-separated entries of the form flag|name. Returns an item for the first
     * entry at or after offset whose flag is "0" (any flag when all is true), with pngIndex set to
     * that entry's position; returns null otherwise. Example: "0|a^1|b^0|c" from offset 1 without
     * all yields entry 2, named c.
     */
    public RecordInfo findRoadResult(short offset, boolean all) {
        RecordInfo item = null;
        String[] paths = NaviHelper.splitString(this.roadNames, "^");
        if (paths != null && paths.length > 0) {
            for (; offset < paths.length; offset++) {
                String[] elem = NaviHelper.splitString(paths[offset], "|");
                if (elem != null && elem.length > 1 && (all || elem[0].equalsIgnoreCase("0"))) {
                    item = new RecordInfo();
                    item.index = 2;
                    item.pngIndex = offset;
                    item.name = elem[1];
                    return item;
                }
            }
            return item;
        }
        return item;
    }

    public RecordInfo getNullResultFlagged(boolean all) {
        return null;
    }

    /**
     * With isPoint, adds a stop through the stop manager and grows boundingBox to include it.
     * Otherwise it drops the segments and restarts the route from a single point, with a box
     * reaching 500 units each way, fresh metrics and cosLatitude recomputed from the y coordinate.
     * Both paths mark the guide dirty, reset routeStage, redraw the surface and stamp lastSaveSec.
     */
    public RecordInfo addRoadEntry(boolean isPoint, int left, int top, int color, byte level, int width, String title, String city, String address, byte roadType,
            byte roadLevel, String label, short pointkind, short sectorRadius, String file) {
        RecordInfo item = null;
        if (isPoint) {
            // The stop manager is pointed back at this guide before the stop is added.
            this.guideManager.destination = this;
            item = this.guideManager.addStop(left, top, color, level, width, title, city, address, roadType, roadLevel, label, pointkind, sectorRadius, file);
            if (this.boundingBox.left > left) {
                this.boundingBox.left = left;
            }
            if (this.boundingBox.right < left) {
                this.boundingBox.right = left;
            }
            if (this.boundingBox.top > top) {
                this.boundingBox.top = top;
            }
            if (this.boundingBox.bottom < top) {
                this.boundingBox.bottom = top;
            }
        } else {
            this.segments = null;
            this.startRoadName = title;
            this.endRoadName = city;
            this.roadLabel = label;
            this.segmentStart = 0;
            this.segmentEnd = 0;
            this.startPoint = new Point(left, top);
            this.segmentCount = 0;
            this.boundingBox = new Rect();
            this.boundingBox.left = left - 500;
            this.boundingBox.right = left + 500;
            this.boundingBox.top = top - 500;
            this.boundingBox.bottom = top + 500;
            this.metrics.rows = left;
            this.metrics.cols = top;
            this.metrics.layers = 120;
            this.metrics.cells = 160;
            this.metrics.scale = 1.0;
            // cosLatitude is a NaviHelper static, so this changes distance scaling for every later
            // calculation.
            NaviHelper.cosLatitude = Math.cos(top / 1.8E07 * 3.1415926);
        }
        this.needsRefresh = true;
        this.routeStage = 0;
        if (NaviHelper.surfaceView != null) {
            NaviHelper.surfaceView.invalidate();
        }
        Time t = new Time();
        t.setToNow();
        // lastSaveSec holds seconds since the epoch, truncated to int.
        this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
        return item;
    }

    /**
     * Maps a turn type to a fixed phrase. Types 1 to 11 each have their own phrase and anything
     * else gets a default one, so the result is never null.
     */
    String describeExitType(byte exitType) {
        String detail;
        switch (exitType) {
            case 1:
                detail = "\u8def\u53e3\u76f4\u884c";
                break;
            case 2:
                detail = "\u8def\u53e3\u5de6\u8f6c";
                break;
            case 3:
                detail = "\u8def\u53e3\u53f3\u8f6c";
                break;
            case 4:
                detail = "\u8def\u53e3\u8c03\u5934";
                break;
            case 5:
                detail = "\u8def\u53e3\u76f4\u884c\u6216\u5de6\u8f6c";
                break;
            case 6:
                detail = "\u8def\u53e3\u76f4\u884c\u6216\u53f3\u8f6c";
                break;
            case 7:
                detail = "\u8def\u53e3\u53f3\u8f6c\u6216\u5de6\u8f6c";
                break;
            case 8:
                detail = "\u8def\u53e3\u53f3\u8f6c\u6216\u8c03\u5934";
                break;
            case 9:
                detail = "\u8def\u53e3\u5de6\u8f6c\u6216\u8c03\u5934";
                break;
            case 10:
                detail = "\u6309\u5176\u5b83\u63d0\u793a\u884c\u9a76";
                break;
            case 11:
                detail = "\u4ec5\u64ad\u62a5\u6307\u5b9a\u63d0\u793a";
                break;
            default:
                detail = "\u8fd8\u672a\u8bbe\u7f6e\u8f6c\u5f2f\u7c7b\u578b";
                break;
        }
        return detail;
    }

    /**
     * Combines up to three texts for one position on a segment: the nearby pass-point name, the
     * ahead prompt (not in Tour mode) and the hint name. It shows the result and sets the
     * cooldowns of whatever was spoken. resultCode starts at 1 and becomes 2 when buildPassingText
     * saw a kind 5 point; that code selects priority 80 and is also passed to showToast. The
     * combined text is returned even when showToast refused it.
     */
    public String buildGuideText(byte lineType, int x, int y, byte[] hint, byte[] passPoints, double speed, byte followFactor, boolean isLast, int distanceToEnd, int distanceFromStart,
            byte turnType, short minDistance, short minFrontDistance, short hintDistance, Point target) {
        this.resultCode[0] = 1;
        String passText = buildPassingText(x, y, passPoints, speed, distanceToEnd, distanceFromStart, minDistance, minFrontDistance, target, this.resultCode);
        String aheadText;
        if (NaviHelper.navType != NavType.NAVTYPETour) {
            aheadText = buildAheadText(x, y, speed, followFactor, isLast, distanceToEnd, distanceFromStart, turnType, minDistance, minFrontDistance, hintDistance);
        } else {
            aheadText = "";
        }
        String text = buildHintText(lineType, x, y, hint, followFactor, distanceToEnd, distanceFromStart, speed, turnType, isLast, minDistance, minFrontDistance);
        boolean hintSpoken = false;
        boolean aheadSpoken;
        String extra;
        // Order of precedence: an ahead prompt leads and keeps the hint as a possible extra. A
        // turn type 10 hint with no ahead prompt stands alone and counts as spoken for both the
        // hint and ahead cooldowns. Otherwise the hint waits as the extra.
        if (aheadText != null && aheadText.length() > 0) {
            aheadSpoken = true;
            extra = text;
            text = aheadText;
        } else if (turnType == 10 && text != null && text.length() > 0) {
            hintSpoken = true;
            extra = null;
            aheadSpoken = true;
        } else {
            aheadSpoken = false;
            extra = text;
            text = aheadText;
        }
        boolean passSpoken;
        // The pass-point name is appended after a leading text or stands alone. Only one of the
        // pass name and the extra is added, and the pass name wins. Only a standalone pass name
        // sets passSpoken, so only then is its offset recorded as spoken.
        if (passText != null && passText.length() > 0) {
            if (text != null && text.length() > 0) {
                text = new StringBuilder(String.valueOf(text)).append(",").append(passText).toString();
                passSpoken = false;
            } else {
                passSpoken = true;
                text = passText;
            }
        } else if (extra != null && extra.length() > 0) {
            if (text != null && text.length() > 0) {
                text = new StringBuilder(String.valueOf(text)).append(",").append(extra).toString();
                passSpoken = false;
            } else {
                text = extra;
                passSpoken = false;
                hintSpoken = true;
            }
        } else {
            passSpoken = false;
        }
        // Priority is 80 for kind 5 pass points, otherwise 10 for ahead prompts, 40 for a lone
        // pass name and 50 for the rest.
        if (text != null && text.length() > 0
                && NaviHelper.showToast(text, this.resultCode[0] == 2 ? (byte) 80 : aheadSpoken ? (byte) 10 : passSpoken ? (byte) 40 : (byte) 50, this.resultCode[0])) {
            if (NaviHelper.guideCooldown < 5) {
                NaviHelper.guideCooldown = 5;
            }
            if (aheadSpoken) {
                NaviHelper.aheadCooldown = NaviHelper.aheadCooldownInterval;
            }
            if (passSpoken) {
                spokenPassPoint = pendingPassPoint;
                // Example: a 20-character text gives 20 * 60 / 400 + 60 = 63.
                NaviHelper.passPointCooldown = text.length() * 60 / 400 + 60;
                // The ahead prompt is held back briefly only while more than ten seconds of travel
                // remain.
                if (NaviHelper.aheadCooldown < 5 && distanceToEnd > 10.0 * speed) {
                    NaviHelper.aheadCooldown = 5;
                }
            }
            if (hintSpoken) {
                NaviHelper.hintCooldown = text.length() * 60 / 400 + 60;
                if (NaviHelper.aheadCooldown < 5 && distanceToEnd > 10.0 * speed) {
                    NaviHelper.aheadCooldown = 5;
                }
                if (NaviHelper.passPointCooldown < 5 && distanceToEnd > 10.0 * speed) {
                    NaviHelper.passPointCooldown = 5;
                }
            }
        }
        return text;
    }

    /**
     * Bounds-checked lookup: an out-of-range index gives null, and index 0 is the empty name once
     * the table has been seeded.
     */
    public String getNameAt(int i) {
        return i >= 0 && i < this.nameCount ? this.names[i] : null;
    }

    /**
     * Builds the off-route prompt. Each nearby segment is sorted into one of eight 45 degree
     * sectors around the heading, separately for projections (on buckets) and nearer end points
     * (end buckets), keeping the closest per sector. If rejoinCooldown is zero and a segment lies
     * ahead or to the side within 250, a rejoin prompt naming its turn direction is returned.
     * Otherwise, when offRouteCooldown is zero, it reports either the directions in which route
     * lies or the heading and straight-line distance to the start. While both cooldowns run it
     * returns an empty string.
     */
    public String buildDirectionHint(int x, int y, short heading, double latScale) {
        // Bearing toward the route start. buildPointHint and the final heading text measure
        // against it rather than against the user's heading.
        short startBearing = NaviHelper.bearing(x, y, this.startPoint.x, this.startPoint.y);
        // Each bucket starts empty: zoom -1 means no segment, and the large height loses to any
        // real distance.
        this.onLeft.height = 200000000;
        this.onLeft.zoom = -1;
        this.onRight.height = 200000000;
        this.onRight.zoom = -1;
        this.onBack.height = 200000000;
        this.onBack.zoom = -1;
        this.onFront.height = 200000000;
        this.onFront.zoom = -1;
        this.endLeft.height = 200000000;
        this.endLeft.zoom = -1;
        this.endRight.height = 200000000;
        this.endRight.zoom = -1;
        this.endBack.height = 200000000;
        this.endBack.zoom = -1;
        this.endFront.height = 200000000;
        this.endFront.zoom = -1;
        this.onLeftFront.height = 200000000;
        this.onLeftFront.zoom = -1;
        this.onRightFront.height = 200000000;
        this.onRightFront.zoom = -1;
        this.onLeftBack.height = 200000000;
        this.onLeftBack.zoom = -1;
        this.onRightBack.height = 200000000;
        this.onRightBack.zoom = -1;
        this.endLeftFront.height = 200000000;
        this.endLeftFront.zoom = -1;
        this.endRightFront.height = 200000000;
        this.endRightFront.zoom = -1;
        this.endLeftBack.height = 200000000;
        this.endLeftBack.zoom = -1;
        this.endRightBack.height = 200000000;
        this.endRightBack.zoom = -1;
        // sort the nearest segments into eight direction buckets, once for
        // projections onto a segment and once for segment end points
        for (short i = 0; i < this.segmentCount; i++) {
            BusLine segment = this.segments[i];
            // Cheap pre-filter: the Manhattan distance to the segment start, with x scaled by
            // latScale, must be within the segment length plus 3000.
            if ((int) (Math.abs((segment.startPoint.x - x) * latScale) + Math.abs(segment.startPoint.y - y)) <= segment.length + 3000) {
                Settings hit = matchSegmentPoints(x, y, segment.pointCount, segment.startPoint, segment.endPoint, segment.offsets);
                // When no projection falls inside the polyline, the nearer end point is used
                // instead: mode 1 for the start and 2 for the end, with width set to the first or
                // last leg index.
                if (hit.width <= 0) {
                    int toStart = (int) Math.sqrt((segment.startPoint.x - x) * latScale * (segment.startPoint.x - x) * latScale
                            + (double) (segment.startPoint.y - y) * (segment.startPoint.y - y));
                    int toEnd = (int) Math.sqrt((segment.endPoint.x - x) * latScale * (segment.endPoint.x - x) * latScale
                            + (double) (segment.endPoint.y - y) * (segment.endPoint.y - y));
                    if (toStart < toEnd) {
                        hit.width = 1;
                        hit.height = toStart;
                        hit.offsetX = segment.startPoint.x;
                        hit.offsetY = segment.startPoint.y;
                        hit.mode = 1;
                    } else {
                        hit.width = segment.pointCount - 1;
                        hit.height = toEnd;
                        hit.offsetX = segment.endPoint.x;
                        hit.offsetY = segment.endPoint.y;
                        hit.mode = 2;
                    }
                    hit.zoom = i;
                    // Relative direction in degrees, wrapped once into 0..359. Sectors follow the
                    // bucket names: 337..23 front, 24..67 left front, 68..112 left, 113..157 left
                    // back, 158..202 back, 203..247 right back, 248..292 right, 293..336 right
                    // front.
                    int direction = (short) ((heading - NaviHelper.bearing(x, y, hit.offsetX, hit.offsetY)) * 2);
                    if (direction < 0) {
                        direction += 360;
                    }
                    if (direction > 23 && direction < 337) {
                        if (direction < 68) {
                            if (hit.height < this.endLeftFront.height) {
                                // Buckets keep the hit object itself rather than a copy, and later
                                // code copies it into work before changing anything.
                                this.endLeftFront = hit;
                            }
                        } else if (direction < 113) {
                            if (hit.height < this.endLeft.height) {
                                this.endLeft = hit;
                            }
                        } else if (direction < 158) {
                            if (hit.height < this.endLeftBack.height) {
                                this.endLeftBack = hit;
                            }
                        } else if (direction < 203) {
                            if (hit.height < this.endBack.height) {
                                this.endBack = hit;
                            }
                        } else if (direction < 248) {
                            if (hit.height < this.endRightBack.height) {
                                this.endRightBack = hit;
                            }
                        } else if (direction < 293) {
                            if (hit.height < this.endRight.height) {
                                this.endRight = hit;
                            }
                        } else if (hit.height < this.endRightFront.height) {
                            this.endRightFront = hit;
                        }
                    } else if (hit.height < this.endFront.height) {
                        this.endFront = hit;
                    }
                } else {
                    // Projection hits go through the same sector test into the on buckets.
                    hit.zoom = i;
                    int direction = (short) ((heading - NaviHelper.bearing(x, y, hit.offsetX, hit.offsetY)) * 2);
                    if (direction < 0) {
                        direction += 360;
                    }
                    if (direction > 23 && direction < 337) {
                        if (direction < 68) {
                            if (hit.height < this.onLeftFront.height) {
                                this.onLeftFront = hit;
                            }
                        } else if (direction < 113) {
                            if (hit.height < this.onLeft.height) {
                                this.onLeft = hit;
                            }
                        } else if (direction < 158) {
                            if (hit.height < this.onLeftBack.height) {
                                this.onLeftBack = hit;
                            }
                        } else if (direction < 203) {
                            if (hit.height < this.onBack.height) {
                                this.onBack = hit;
                            }
                        } else if (direction < 248) {
                            if (hit.height < this.onRightBack.height) {
                                this.onRightBack = hit;
                            }
                        } else if (direction < 293) {
                            if (hit.height < this.onRight.height) {
                                this.onRight = hit;
                            }
                        } else if (hit.height < this.onRightFront.height) {
                            this.onRightFront = hit;
                        }
                    } else if (hit.height < this.onFront.height) {
                        this.onFront = hit;
                    }
                }
            }
        }
        String text;
        // The rejoin prompt is tried first. Once a turn text is found the method returns it,
        // whether or not the toast was accepted, and the distance report below is skipped.
        if (NaviHelper.rejoinCooldown == 0) {
            String turnText;
            int bestDistance;
            if (this.onFront.zoom >= 0) {
                // Front: the nearer of the front projection and the front end point is used if
                // within 250. When the heading's crossing point lies within 30 of the segment end,
                // the front projection is described with mode 2.
                if (this.endFront.zoom >= 0 && this.onFront.height > this.endFront.height) {
                    if (this.endFront.height < 250) {
                        bestDistance = this.endFront.height;
                        turnText = describeSegmentDirection(this.endFront.zoom, this.endFront.width, heading, this.endFront.mode);
                    } else {
                        turnText = "";
                        bestDistance = 200000000;
                    }
                } else if (this.onFront.height < 250) {
                    bestDistance = this.onFront.height;
                    Settings projection = projectToSegment(x, y, heading, this.segments[this.onFront.zoom]);
                    if (projection.width >= 0 && computeSegmentLength(projection.offsetX, projection.offsetY, this.onFront.zoom, projection.width, latScale) < 30) {
                        turnText = describeSegmentDirection(this.onFront.zoom, projection.width, heading, (byte) 2);
                    } else {
                        turnText = describeSegmentDirection(this.onFront.zoom, this.onFront.width, heading, (byte) 0);
                    }
                } else {
                    turnText = "";
                    bestDistance = 200000000;
                }
            } else if (this.endFront.zoom >= 0 && this.endFront.height < 250) {
                bestDistance = this.endFront.height;
                turnText = describeSegmentDirection(this.endFront.zoom, this.endFront.width, heading, this.endFront.mode);
            } else {
                turnText = "";
                bestDistance = 200000000;
            }
            this.queryPoint.x = x;
            this.queryPoint.y = y;
            copyHit(this.work, this.onLeftFront);
            String candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            // Side candidates replace the front choice only when strictly nearer. describeNearest
            // has already replaced work.height with the distance to the crossing along the
            // heading.
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                bestDistance = this.work.height;
                turnText = candidate;
            }
            copyHit(this.work, this.endLeftFront);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                bestDistance = this.work.height;
                turnText = candidate;
            }
            copyHit(this.work, this.onRightFront);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                bestDistance = this.work.height;
                turnText = candidate;
            }
            copyHit(this.work, this.endRightFront);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                bestDistance = this.work.height;
                turnText = candidate;
            }
            copyHit(this.work, this.onLeft);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                // The plain left and right sectors also require the point to lie within 45 units
                // of the heading axis, folded so that front and back count alike.
                short angle = (short) Math.abs(heading - NaviHelper.bearing(x, y, this.work.offsetX, this.work.offsetY));
                if ((angle >= 90 ? (short) (180 - angle) : angle) < 45) {
                    bestDistance = this.work.height;
                    turnText = candidate;
                }
            }
            copyHit(this.work, this.endLeft);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                short angle = (short) Math.abs(heading - NaviHelper.bearing(x, y, this.work.offsetX, this.work.offsetY));
                if ((angle >= 90 ? (short) (180 - angle) : angle) < 45) {
                    bestDistance = this.work.height;
                    turnText = candidate;
                }
            }
            copyHit(this.work, this.onRight);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                short angle = (short) Math.abs(heading - NaviHelper.bearing(x, y, this.work.offsetX, this.work.offsetY));
                if ((angle >= 90 ? (short) (180 - angle) : angle) < 45) {
                    bestDistance = this.work.height;
                    turnText = candidate;
                }
            }
            copyHit(this.work, this.endRight);
            candidate = describeNearest(this.queryPoint, heading, latScale, this.work);
            if (candidate.length() > 0 && this.work.height < bestDistance) {
                short angle = (short) Math.abs(heading - NaviHelper.bearing(x, y, this.work.offsetX, this.work.offsetY));
                if ((angle >= 90 ? (short) (180 - angle) : angle) < 45) {
                    bestDistance = this.work.height;
                    turnText = candidate;
                }
            }
            if (turnText.length() > 0) {
                String szOmit = "\u5982\u679c\u53ef\u4ee5, \u524d\u65b9";
                // Distances above 80 are spoken 30 shorter, so 130 becomes 100; nearer ones get no
                // number.
                if (bestDistance > 80) {
                    String distanceText = new StringBuilder(String.valueOf(bestDistance - 30)).append("\u7c73\u5904").toString();
                    szOmit = new StringBuilder("\u5982\u679c\u53ef\u4ee5, \u524d\u65b9").append(distanceText)
                            .toString();
                }
                String prefix = new StringBuilder(String.valueOf(szOmit)).append(turnText).toString();
                text = new StringBuilder(String.valueOf(prefix)).append("\u8d70\u5230\u5bfc\u822a\u9053\u8def\u4e0a\u53bb.")
                        .toString();
                // The prompt uses priority 15, and rejoinCooldown restarts only when the toast was
                // accepted.
                if (NaviHelper.showToast(text, (byte) 15, 1)) {
                    NaviHelper.rejoinCooldown = NaviHelper.rejoinInterval;
                }
                return text;
            }
        }
        if (NaviHelper.offRouteCooldown != 0) {
            text = "";
        } else {
            // limit and maxAngle narrow as the sectors are visited from front to back: each
            // accepted sector hands its distance and angle to the next buildPointHint call.
            int limit = 60000000;
            short maxAngle = 180;
            copyHit(this.work, this.onFront);
            String szFront = buildPointHint("\u524d\u65b9", "", this.work, this.endFront, x, y, startBearing, latScale, (short) 180, 60000000);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onLeftFront);
            szFront = buildPointHint("\u5de6\u524d\u65b9", szFront, this.work, this.endLeftFront, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onRightFront);
            szFront = buildPointHint("\u53f3\u524d\u65b9", szFront, this.work, this.endRightFront, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onLeft);
            szFront = buildPointHint("\u5de6\u8fb9", szFront, this.work, this.endLeft, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onRight);
            szFront = buildPointHint("\u53f3\u8fb9", szFront, this.work, this.endRight, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onLeftBack);
            szFront = buildPointHint("\u5de6\u540e\u65b9", szFront, this.work, this.endLeftBack, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onRightBack);
            szFront = buildPointHint("\u53f3\u540e\u65b9", szFront, this.work, this.endRightBack, x, y, startBearing, latScale, maxAngle, limit);
            if (this.work.width > 0) {
                maxAngle = (short) this.work.offsetX;
                limit = this.work.height;
            }
            copyHit(this.work, this.onBack);
            szFront = buildPointHint("\u540e\u65b9", szFront, this.work, this.endBack, x, y, startBearing, latScale, maxAngle, limit);
            // The direction from the heading to the start bearing, in degrees wrapped into 0..359,
            // chooses the heading text.
            int direction = (short) ((heading - startBearing) * 2);
            if (direction < 0) {
                direction += 360;
            }
            String headingText = NaviHelper.destinationText((short) direction);
            if (szFront != null && szFront.length() != 0) {
                text = new StringBuilder(String.valueOf(headingText)).append(szFront)
                        .append("\u6709\u5bfc\u822a\u9053\u8def, \u8bf7\u8d70\u5230\u5bfc\u822a\u9053\u8def\u4e0a\u53bb.")
                        .toString();
            } else {
                String prefix = new StringBuilder(String.valueOf(headingText)).append(",\u76f4\u7ebf\u8ddd\u79bb\u7ea6").toString();
                int dx = (int) (NaviHelper.cosLatitude * (x - this.startPoint.x));
                // Straight-line distance to the start, with x scaled by cosLatitude and the result
                // multiplied by 1.1117624. Below 1000 it is shown as a whole number; otherwise it
                // is divided by 1000 and shown with one decimal, so 2345 prints as 2.3.
                int distance = (int) (Math.sqrt((double) dx * dx + (double) (y - this.startPoint.y) * (y - this.startPoint.y)) * 1.1117624);
                String szDist = distance < 1000.0 ? new StringBuilder(String.valueOf(distance)).append("\u7c73").toString()
                        : String.format("%.1f\u516c\u91cc", Double.valueOf(distance / 1000.0));
                text = new StringBuilder(String.valueOf(prefix)).append(szDist).toString();
            }
            if (NaviHelper.showToast(text, (byte) 85, 1)) {
                // alongRoadCooldown is raised to at least the reading time plus 3, and
                // offRouteCooldown restarts from offRouteDelay.
                int wait = text.length() * 60 / 400 + 3;
                if (NaviHelper.alongRoadCooldown < wait) {
                    NaviHelper.alongRoadCooldown = wait;
                }
                NaviHelper.offRouteCooldown = NaviHelper.offRouteDelay;
            }
        }
        return text;
    }

    /**
     * Describes the segment recorded in target (zoom is its index) as seen along the heading. If
     * the heading crosses the segment, the distance from position to the crossing decides: under
     * 250 gives a direction text (mode 2 when within 30 of the segment end), and target is
     * overwritten with the crossing and that distance either way. Without a crossing, a target
     * under 250 on a segment with stops gets a direction toward its stored point. Returns an empty
     * string when nothing applies.
     */
    String describeNearest(Point position, short heading, double latScale, Settings target) {
        String directionText = "";
        Point projected = new Point();
        if (target.zoom >= 0) {
            Settings projection = projectToSegment(position.x, position.y, heading, this.segments[target.zoom]);
            if (projection.width >= 0) {
                projected.x = projection.offsetX;
                projected.y = projection.offsetY;
                int distance = (int) NaviHelper.distanceBetween(projected, position);
                if (distance < 250) {
                    directionText = computeSegmentLength(projection.offsetX, projection.offsetY, target.zoom, projection.width, latScale) < 30 ? describeSegmentDirection(target.zoom, projection.width, heading, (byte) 2) : describeSegmentDirection(target.zoom, projection.width, heading, (byte) 0);
                }
                copyHit(target, projection);
                target.height = distance;
            } else {
                BusLine segment = this.segments[target.zoom];
                if (target.height < 250 && segment.stopCount > 0) {
                    int direction = (short) ((heading - NaviHelper.bearing(position.x, position.y, target.offsetX, target.offsetY)) * 2);
                    if (direction < 0) {
                        direction += 360;
                    }
                    directionText = describeDirection((short) direction);
                }
            }
        }
        return directionText;
    }

    /**
     * Looks for the first negative entry in subStopRanksA, which encodes a segment index as -index
     * - 1 (entry -3 means segment 2), and describes that segment's first leg with mode 1. Returns
     * an empty string when no entry is negative.
     */
    String describeSegmentTurn(BusLine segment, short heading) {
        for (byte i = 0; i < segment.subStopCount; i++) {
            if (segment.subStopRanksA[i] < 0) {
                return describeSegmentDirection(-segment.subStopRanksA[i] - 1, 1, heading, (byte) 1);
            }
        }
        return "";
    }

    /**
     * Appends or substitutes a direction-and-distance phrase for one sector and records acceptance
     * in current. The nearer of current and alternative (zoom >= 0 means present) is chosen, and
     * work is pointed at that object. The choice is accepted when its angle to heading (here the
     * bearing to the start) is under maxAngle, or when it is much nearer than limit; current's
     * width, height and offsetX then hold acceptance, distance and angle. Nothing happens when
     * limit is under 100.
     */
    String buildPointHint(String direction, String text, Settings current, Settings alternative, int x, int y, short heading, double latScale, short maxAngle, int limit) {
        int distance = -1;
        if (limit >= 100) {
            if (current.zoom >= 0) {
                distance = current.height;
                this.work = current;
                if (alternative.zoom >= 0 && current.height > alternative.height) {
                    this.work = alternative;
                    distance = alternative.height;
                }
            } else if (alternative.zoom >= 0) {
                this.work = alternative;
                distance = alternative.height;
            }
            current.width = -1;
            if (distance >= 0) {
                // Distances below 1000 are written as whole numbers; larger ones as a five-wide
                // value with one decimal.
                String distanceText = distance < 1000 ? new StringBuilder(String.valueOf(distance)).append("\u7c73\u5904,").toString()
                        : String.format("%5.1f\u516c\u91cc\u5904,", Double.valueOf(distance / 1000.0));
                String szRet = new StringBuilder(String.valueOf(direction)).append(distanceText).toString();
                short directDiff = (short) Math.abs(heading - NaviHelper.bearing(x, y, this.work.offsetX, this.work.offsetY));
                // The angle is folded at 90 units, so a point straight behind along the same axis
                // counts as aligned.
                if (directDiff > 90) {
                    directDiff = (short) (180 - directDiff);
                }
                if (directDiff < maxAngle) {
                    // A far result (at least twice limit, or at least 1000) is appended to the
                    // earlier sectors' text; a nearer one replaces it.
                    String combined = distance >= limit * 2 || distance >= 1000 ? new StringBuilder(String.valueOf(text)).append(szRet).toString()
                            : szRet;
                    current.height = distance;
                    current.offsetX = directDiff;
                    current.width = 1;
                    text = combined;
                } else if (distance * 3 < limit && distance < 500) {
                    current.height = distance;
                    current.offsetX = directDiff;
                    current.width = 1;
                    text = szRet;
                } else if (limit > 200 && distance <= limit && !((double) Math.abs(distance - limit) / limit < 0.2)) {
                    text = new StringBuilder(String.valueOf(text)).append(szRet).toString();
                }
            }
        }
        return text;
    }

    public String getPointNameAt(short index) {
        return index >= 0 && index < this.pointNameCount ? this.pointNames[index] : null;
    }

    /**
     * Returns the index of szName in pointNames, appending it when absent; the new index equals
     * the old count, so with 3 existing names it is 3. Null or empty names give -1. The array is
     * reallocated one slot larger on every append.
     */
    public short indexOfPointName(String szName) {
        short index = 0;
        String[] oldNames = this.pointNames;
        if (szName != null && szName.length() != 0) {
            for (short i = 0; i < this.pointNameCount; i++) {
                if (this.pointNames[i].equals(szName)) {
                    return i;
                }
            }
            this.pointNames = new String[this.pointNameCount + 1];
            for (; index < this.pointNameCount; index++) {
                this.pointNames[index] = oldNames[index];
            }
            this.pointNames[this.pointNameCount] = szName;
            this.pointNameCount++;
            return index;
        }
        return -1;
    }

    /**
     * Speaks prompts for the segment at currentSegmentIndex, which must be valid. Nothing happens
     * inside a kind 4 area of the segment's endLabels. Otherwise it warns about speeding, builds
     * the direction-specific guide text through buildGuideText, watches for wrong-way travel, and
     * may announce how far to follow the road. forward selects the start-side data (start style,
     * start labels, low turn-type nibble) and measures to the segment end; backward swaps them.
     */
    void updateGuidance(int posX, int posY, float speed, short pointIndex, int x, int y, boolean forward) {
        BusLine segment = this.segments[currentSegmentIndex];
        if (!hasPointNear(posX, posY, segment.endLabels)) {
            double endDx = NaviHelper.cosLatitude * (posX - segment.endPoint.x);
            double endDy = posY - segment.endPoint.y;
            double toEnd = Math.sqrt(endDx * endDx + endDy * endDy);
            double startDx = NaviHelper.cosLatitude * (posX - segment.startPoint.x);
            double startDy = posY - segment.startPoint.y;
            double toStart = Math.sqrt(startDx * startDx + startDy * startDy);
            // speed times 3.6, truncated to a byte, is compared with the segment speed limit.
            // Being at or under the limit resets speedingCooldown, so the next excess warns at
            // once.
            if ((byte) (speed * 3.6) > segment.speedLimit) {
                if (NaviHelper.speedingCooldown == 0 && NaviHelper.showToast("\u8bf7\u522b\u8d85\u901f", (byte) 30, 1)) {
                    NaviHelper.speedingCooldown = NaviHelper.speedingInterval;
                    if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                        NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                    }
                    if (NaviHelper.alongRoadCooldown < 5) {
                        NaviHelper.alongRoadCooldown = 5;
                    }
                }
            } else {
                NaviHelper.speedingCooldown = 0;
            }
            byte turnType;
            double hintDistance;
            int minDistance;
            byte follow;
            if (forward) {
                follow = segment.startFollowFactor;
                turnType = (byte) (segment.turnTypes & 0xf);
                // Moving forward clears the wrong-way counter.
                this.wrongWayFixes = 0;
                String szHint = buildGuideText((byte) (segment.lineType & 0x1f), posX, posY, segment.startStyle, segment.startLabels, speed, segment.startFollowFactor, segment.isLast, (int) toEnd, (int) toStart, turnType, segment.endMinDistance,
                        segment.startMinDistance, segment.endHintDistance, segment.endPoint);
                if (szHint != null && szHint.length() > 0) {
                    // A shown guide text holds back the along-road prompt for its reading time
                    // plus 3 (a 20-character text gives 6) and the off-route prompt for at least
                    // its minimum.
                    int wait = szHint.length() * 60 / 400 + 3;
                    if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                        NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                    }
                    if (NaviHelper.alongRoadCooldown < wait) {
                        NaviHelper.alongRoadCooldown = wait;
                    }
                }
                hintDistance = segment.endHintDistance;
                minDistance = segment.endMinDistance;
            } else {
                follow = segment.endFollowFactor;
                turnType = (byte) (segment.turnTypes >> 4 & 0xf);
                // Turn type 0 in the backward nibble means travel against the segment is not
                // expected.
                if (turnType == 0) {
                    // no turn defined in this direction: check for driving the wrong way
                    if (NaviHelper.navType != NavType.NAVTYPETour) {
                        NaviHelper.onReverseCheck();
                        // 5 samples are needed above speed 3 and 10 below; the first sample of the
                        // run records where it started.
                        int needed = speed > 3.0F ? 5 : 10;
                        if (this.wrongWayFixes < needed) {
                            if (this.wrongWayFixes == 0) {
                                this.wrongWayStart.x = x;
                                this.wrongWayStart.y = y;
                            }
                            this.wrongWayFixes++;
                            return;
                        }
                        // The warning also requires a line type under 11, more than 10 scaled
                        // units moved since the run began, and both ends beyond their minimum
                        // distances. Every path in this branch returns without the along-road
                        // prompt.
                        if (NaviHelper.wrongWayCooldown == 0 && (segment.lineType & 0x1f) < 11 && Math.sqrt((double) (this.wrongWayStart.x - x) * (this.wrongWayStart.x - x) * NaviHelper.cosLatitude
                                * NaviHelper.cosLatitude + (double) (this.wrongWayStart.y - y) * (this.wrongWayStart.y - y)) > 10.0 && toStart > segment.startMinDistance && toEnd > segment.endMinDistance
                                && NaviHelper.showToast("\u8d70\u53cd\u4e86,\u8bf7\u8c03\u5934\u3002\u5982\u679c\u662f\u5c01\u95ed\u9053\u8def\uff0c\u8bf7\u5148\u51fa\u53bb\uff0c\u518d\u8d70\u5230\u5bf9\u9762\u8f66\u9053\uff01",
                                (byte) 20, 1)) {
                            NaviHelper.wrongWayCooldown = NaviHelper.wrongWayInterval;
                            if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                                NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                            }
                            if (NaviHelper.alongRoadCooldown < 5) {
                                NaviHelper.alongRoadCooldown = 5;
                            }
                            return;
                        }
                    }
                    return;
                }
                String szHint = buildGuideText((byte) (segment.lineType & 0x1f), posX, posY, segment.endStyle, segment.endLabels, speed, segment.endFollowFactor, segment.isLast, (int) toStart, (int) toEnd, turnType, segment.startMinDistance,
                        segment.endMinDistance, segment.startHintDistance, segment.startPoint);
                if (szHint != null && szHint.length() > 0) {
                    int wait = szHint.length() * 60 / 400 + 3;
                    if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                        NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                    }
                    if (NaviHelper.alongRoadCooldown < wait) {
                        NaviHelper.alongRoadCooldown = wait;
                    }
                }
                hintDistance = segment.startHintDistance;
                minDistance = segment.startMinDistance;
                // After a backward prompt, toEnd holds the distance to the start point, which is
                // the far end in the travel direction.
                toEnd = toStart;
            }
            NaviHelper.refreshGuidance();
            // threshold is the larger of the minimum distance and the hint distance.
            int threshold = minDistance < hintDistance ? (int) hintDistance : minDistance;
            // The along-road prompt requires more than three direction samples, a positive follow
            // factor, a turn type other than 11, a vehicle on a line type under 11 or the Any or
            // Walker mode, no along-road cooldown, and more than follow times speed plus threshold
            // still to go.
            if (this.directionFixes > 3 && follow > 0 && turnType != 11 && (NaviHelper.navType == NavType.NAVTYPEVehicle && (segment.lineType & 0x1f) < 11
                    || NaviHelper.navType == NavType.NAVTYPEAny || NaviHelper.navType == NavType.NAVTYPEWalker) && NaviHelper.alongRoadCooldown == 0 && toEnd > follow * speed + threshold) {
                // The distance is given to the hint point. Up to 1000 it is rounded to tens, so
                // 347 becomes (347 + 5) / 10 * 10 = 350; above 1000 it is divided by 1000 and
                // shown with one decimal.
                double along = toEnd - hintDistance;
                String szShow = along > 1000.0 ? String.format("%.1f\u516c\u91cc", Double.valueOf(along / 1000.0))
                        : String.format("%d\u7c73", Integer.valueOf((int) ((along + 5.0) / 10.0) * 10));
                if (NaviHelper.showToast(new StringBuilder("\u6cbf\u5f53\u524d\u9053\u8def\u8d70\u7ea6").append(szShow)
                        .toString(), (byte) 70, 1)) {
                    // An accepted prompt blocks the next one for 80.
                    NaviHelper.alongRoadCooldown = 80;
                    if (NaviHelper.offRouteCooldown < NaviHelper.offRouteCooldownMin) {
                        NaviHelper.offRouteCooldown = NaviHelper.offRouteCooldownMin;
                    }
                }
            }
        }
    }

    /**
     * Marks the roadNames entry at index as uploaded by rewriting its flag to 1, provided its name
     * matches case-insensitively. It then rebuilds the '^'-joined string, stamps lastSaveSec and
     * marks the guide dirty; on a mismatch nothing changes. findRoadResult without all skips
     * entries flagged this way.
     */
    public void markUploaded(int index, String name) {
        String[] entries = NaviHelper.splitString(this.roadNames, "^");
        if (entries != null && entries.length > index) {
            String[] parts = NaviHelper.splitString(entries[index], "|");
            if (parts != null && parts.length > 1 && parts[1].equalsIgnoreCase(name)) {
                entries[index] = "1|" + parts[1];
                this.roadNames = entries[0];
                for (short i = 1; i < entries.length; i++) {
                    this.roadNames = new StringBuilder(String.valueOf(this.roadNames)).append("^").append(entries[i]).toString();
                }
                Time t = new Time();
                t.setToNow();
                this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
                this.needsRefresh = true;
                return;
            }
        }
    }

    /**
     * Only index 1 is forwarded to the stop manager, but every call marks the guide dirty and
     * stamps lastSaveSec.
     */
    public void applyRoadEvent(int index, short cmd, int value, String text) {
        if (index == 1) {
            this.guideManager.applyFlag(cmd, value, text);
        }
        this.needsRefresh = true;
        Time t = new Time();
        t.setToNow();
        this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
    }

    public void onViewAttached(Context context, Point pos) {
    }

    /**
     * Passes the text to the stop manager, then marks the guide dirty and stamps lastSaveSec.
     */
    public void setUploadFlag(String text, int stop, byte flag) {
        this.guideManager.setStopText(text, stop, flag);
        this.needsRefresh = true;
        Time t = new Time();
        t.setToNow();
        this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
    }

    /**
     * Updates one field of a stop's pictures string, or of destinationName when isPoint is false,
     * through CameraHub.updateNavField. stopNum is checked only against the upper bound of the
     * stop count.
     */
    public void markStepUploaded(boolean isPoint, String szText, short stopNum, short entryIndex, int field) {
        if (isPoint) {
            if (stopNum < this.guideManager.count) {
                this.guideManager.stops[stopNum].pictures = CameraHub.updateNavField(this.guideManager.stops[stopNum].pictures, szText, entryIndex, field);
            }
        } else {
            this.destinationName = CameraHub.updateNavField(this.destinationName, szText, entryIndex, field);
        }
        this.needsRefresh = true;
        Time t = new Time();
        t.setToNow();
        this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
    }

    /**
     * XORs every byte from offset + 4 up to end with one token derived from the little-endian seed
     * at offset. The seed itself stays untouched, so a second call restores the data. The token is
     * the low byte of 3s² + s³ + 10: seed 2 gives 12 + 8 + 10 = 30.
     */
    public void scrambleBlock(byte[] data, short offset, int end) {
        int seed = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8) + ((data[offset + 2] & 0xff) << 16)
                + ((data[offset + 3] & 0xff) << 24);
        byte scrambleToken = (byte) (seed * (seed * 3) + seed * seed * seed + 10);
        for (int i = offset + 4; i < end; i++) {
            data[i] ^= scrambleToken;
        }
    }

    /**
     * Handles one position sample and returns true when a stop prompt was produced or a segment
     * was matched; nothing happens until startPoint is non-zero. Time must increase between
     * samples, and a sharp heading change, a long gap or a gap while moving discards the previous
     * sample. Speed sets the corridor width and angle tolerance, checkTurn confirms a change of
     * segment, direction samples are counted, and guidance runs once the user has moved far enough
     * on a stable segment.
     */
    public boolean updatePosition(int x, int y, int time, float speed, short heading) {
        boolean matched;
        if (this.startPoint.x != 0 && this.startPoint.y != 0) {
            // A stop prompt takes over this sample entirely; segment matching waits for the next
            // one.
            matched = sendGuide(x, y, time, speed, heading, null);
            if (!matched && this.segmentCount != 0) {
                headingValue = heading;
                if (hasLastFix) {
                    if (time <= lastFixState.time) {
                        hasLastFix = false;
                        lastMatchedSegment = -1;
                        return false;
                    }
                    // Example: a stored heading of 10 and a new heading of 40 differ by 60
                    // degrees; over 2 time units that is 30 per unit, above 10, so the history is
                    // dropped. A gap over 5 while faster than 3, or over 10 at any speed, does the
                    // same.
                    double turn = Math.abs(heading - (lastFixState.heading & 0xff)) * 2;
                    if ((turn > 180.0 ? 360.0 - turn : turn) / (time - lastFixState.time) > 10.0 || time > lastFixState.time + 5 && speed > 3.0F || time > lastFixState.time + 10) {
                        hasLastFix = false;
                        lastMatchedSegment = -1;
                    }
                }
                // A heading of 180 or more is outside the two-degree range and is replaced by the
                // bearing travelled since the previous sample.
                if (hasLastFix && headingValue >= 180) {
                    headingValue = NaviHelper.bearing(lastFixState.x, lastFixState.y, x, y);
                }
                short skipSegment = currentSegmentIndex;
                // Below 10 stable samples no segment is skipped; from 10 on the current segment is
                // passed as the one to skip.
                if (stableFixCount < 10) {
                    skipSegment = -1;
                }
                int maxAngle;
                double widthScale;
                // Faster travel narrows the tolerance: above 5, 16 units at plain width; above
                // 2.5, 25 units at 1.2; slower, 40 units at 1.2, or 1.5 when the previous sample
                // matched.
                if (speed > 5.0F) {
                    maxAngle = 16;
                    widthScale = 1.0;
                } else if (speed > 2.5) {
                    widthScale = 1.2;
                    maxAngle = 25;
                } else {
                    widthScale = lastMatchedSegment >= 0 ? 1.5 : 1.2;
                    maxAngle = 40;
                }
                Settings hit = matchNearestPoint(x, y, -1, -1, skipSegment, headingValue, (short) maxAngle, widthScale, speed);
                headingAskew = hit.visible;
                // A change of segment must pass checkTurn between the previous snapped point and
                // the new one. If it fails, matching is retried over all segments with a 15-unit
                // angle and a 0.6 width.
                if (this.lastSegmentIndex >= 0 && this.lastSegmentIndex != hit.width && hit.width >= 0 && !NaviHelper.checkTurn(this.segments[hit.width].pointCount, this.segments[hit.width].startPoint, this.segments[hit.width].endPoint, this.segments[hit.width].offsets, this.segments[this.lastSegmentIndex].pointCount,
                        this.segments[this.lastSegmentIndex].startPoint, this.segments[this.lastSegmentIndex].endPoint, this.segments[this.lastSegmentIndex].offsets, this.lastPosition.x, this.lastPosition.y, hit.offsetX, hit.offsetY, this.travelDirection == 1, hit.mode != 0)) {
                    hit = matchNearestPoint(x, y, -1, -1, -1, headingValue, (short) 15, 0.6, speed);
                    headingAskew = hit.visible;
                }
                currentSegmentIndex = (short) hit.width;
                short matchedPoint = (short) hit.height;
                if (currentSegmentIndex >= 0) {
                    this.missCount = 0;
                    NaviHelper.matchTimeout = 60;
                    // A non-zero mode is direction 1. Consecutive samples in one direction count
                    // up and settle it at 10; a change restarts the count at 1 and unsettles it.
                    if (hit.mode != 0) {
                        if (this.travelDirection == 1) {
                            this.directionFixes++;
                            if (this.directionFixes >= 10) {
                                this.settledDirection = 1;
                            }
                        } else {
                            this.travelDirection = 1;
                            this.directionFixes = 1;
                            this.settledDirection = 0;
                        }
                    } else if (this.travelDirection == 2) {
                        this.directionFixes++;
                        if (this.directionFixes >= 10) {
                            this.settledDirection = 2;
                        }
                    } else {
                        this.travelDirection = 2;
                        this.directionFixes = 1;
                        this.settledDirection = 0;
                    }
                } else {
                    // A miss clears NaviHelper state. Once misses exceed two, lastSegmentIndex is
                    // forgotten further below.
                    this.missCount++;
                    NaviHelper.clearState();
                }
                if (currentSegmentIndex >= 0 && !this.segments[currentSegmentIndex].selected) {
                    // Each segment's name is announced once: selected stays false until showToast
                    // accepts the name.
                    this.segments[currentSegmentIndex].selected = NaviHelper.showToast(this.segments[currentSegmentIndex].name, (byte) 60, 2);
                }
                // A match on the same segment as last time, within 30 time units of the previous
                // sample, counts as stable.
                if (currentSegmentIndex >= 0 && currentSegmentIndex == this.lastSegmentIndex && time < lastFixState.time + 30) {
                    stableFixCount++;
                    // With an askew heading, a fixed 20 replaces NaviHelper.updateDistance as the
                    // distance from segmentEntry that must be covered.
                    short updateDistance = headingAskew ? (short) 20 : NaviHelper.updateDistance;
                    boolean moved = 1.1117624 * Math.sqrt((double) (this.segmentEntry.x - hit.offsetX) * (this.segmentEntry.x - hit.offsetX) * NaviHelper.cosLatitude * NaviHelper.cosLatitude
                            + (double) (this.segmentEntry.y - hit.offsetY) * (this.segmentEntry.y - hit.offsetY)) > updateDistance;
                    // Guidance is suppressed while a settled direction disagrees with this
                    // sample's direction. With an askew heading it also needs more than 5 stable
                    // samples.
                    if (moved && !(this.settledDirection == 2 && hit.mode != 0 || this.settledDirection == 1 && hit.mode == 0)) {
                        NaviHelper.refreshGuidance();
                        if (!headingAskew || stableFixCount > 5) {
                            updateGuidance(x, y, speed, matchedPoint, hit.offsetX, hit.offsetY, hit.mode != 0);
                        }
                    }
                } else {
                    // On a new segment or after a long gap, the direction state restarts, the
                    // entry point is reset and the pass-point memory is cleared. For a different
                    // segment or a miss, the stable count also starts over.
                    this.settledDirection = 0;
                    this.travelDirection = 0;
                    this.directionFixes = 0;
                    if (currentSegmentIndex < 0 || currentSegmentIndex != this.lastSegmentIndex) {
                        stableFixCount = 0;
                    }
                    if (currentSegmentIndex >= 0) {
                        SegmentTracker.enter(this.segments[currentSegmentIndex].mark);
                        this.segmentEntry.x = hit.offsetX;
                        this.segmentEntry.y = hit.offsetY;
                        if (hit.mode != 0) {
                            this.travelDirection = 1;
                        } else {
                            this.travelDirection = 2;
                        }
                        this.directionFixes = 1;
                        if (currentSegmentIndex >= 0 && currentSegmentIndex == this.lastSegmentIndex) {
                            stableFixCount++;
                        }
                    }
                    this.settledDirection = 0;
                    this.wrongWayFixes = 0;
                    spokenPassPoint = -1;
                }
                lastMatchedSegment = currentSegmentIndex;
                if (currentSegmentIndex >= 0) {
                    // A match resets offRouteDelay to 60; the timers restart only when the segment
                    // changed.
                    NaviHelper.offRouteDelay = 60;
                    matched = true;
                    if (this.lastSegmentIndex != currentSegmentIndex) {
                        NaviHelper.resetTimers();
                    }
                    this.lastSegmentIndex = currentSegmentIndex;
                } else if (this.missCount > 2) {
                    this.lastSegmentIndex = -1;
                }
                this.lastPosition.x = hit.offsetX;
                this.lastPosition.y = hit.offsetY;
                hasLastFix = true;
                // The raw position, time, speed and heading are kept for the next continuity
                // check. The heading is stored in one byte and read back masked.
                lastFixState.x = x;
                lastFixState.y = y;
                lastFixState.time = time;
                lastFixState.speed = speed;
                lastFixState.heading = (byte) heading;
            }
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * Unless muted, draws the links, every segment and then the stops. A segment is highlighted
     * when a selection is shown for its index in one of the road selection states. The text style
     * for stop labels is set on pInfo before drawStops runs. Returns whether any segment was drawn
     * or drawStops returned true.
     */
    public boolean drawRoute(Activity parent, BaiduMap map, RouteEntry pInfo, Rect screen, String description, Handler handler, boolean edit, RecordInfo extInfo,
            double wUser, double wTolerance) {
        if (!muted) {
            this.routeLinks.addToMap(map);
            short i = 0;
            boolean drawn = false;
            while (i < this.segmentCount) {
                boolean selected = false;
                if (NaviHelper.guideState.selected && NaviHelper.showSelection && (NaviHelper.guideState.state == SelectState.STSelBlurRoad || NaviHelper.guideState.state == SelectState.STSelBlurRoadKnot
                        || NaviHelper.guideState.state == SelectState.STSelAlongRoadHintBeg || NaviHelper.guideState.state == SelectState.STSelAlongRoadHintEnd
                        || NaviHelper.guideState.state == SelectState.STSelBlurroadNoHint) && NaviHelper.guideState.index == i) {
                    selected = true;
                }
                this.segments[i].draw(i, parent, selected, map, edit);
                i++;
                drawn = true;
            }
            // The font size scales with the display factor: 12 at a factor of 1.
            pInfo.fontSize = (byte) (12.0 * NaviHelper.getScale());
            pInfo.color = -65536;
            pInfo.fontName = "\u5b8b\u4f53";
            pInfo.kind = 0;
            if (pInfo.bounds == null) {
                pInfo.bounds = new Bounds();
            }
            return this.guideManager.drawStops(parent, map, pInfo, screen, description, handler, edit, extInfo, wUser, wTolerance) | drawn;
        }
        return false;
    }

    /**
     * Writes a transfer file named after navFileName's base plus CameraHub.fileExtension. The file
     * holds the marker string, a 16-bit 1, the status byte, the route size and the route image
     * from writeToBytes, followed by each stop's attached files streamed through CameraHub.
     * Returns false when navFileName is null or any exception occurs. openFile reads the same
     * layout.
     */
    public boolean saveToFile(String sFolder, byte status) {
        // resetNames first compacts the name tables, so computeSaveSize and writeToBytes see the
        // same tables.
        resetNames();
        String[] nameParts = NaviHelper.splitString(this.navFileName, ".");
        if (nameParts != null) {
            String navName = new StringBuilder(String.valueOf(nameParts[0])).append(CameraHub.fileExtension).toString();
            File outFile = new File(sFolder, navName);
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(outFile));
                int size = computeSaveSize();
                byte[] data = new byte[size];
                // data serves as scratch for the small header pieces before the route image
                // overwrites it.
                out.write(data, 0, NaviHelper.writeGbkString(data, 0, CameraHub.fileMarker));
                NaviHelper.writeShort(data, 0, (short) 1);
                out.write(data, 0, 2);
                data[0] = status;
                out.write(data, 0, 1);
                NaviHelper.writeInt(data, 0, size);
                out.write(data, 0, 4);
                out.write(data, 0, writeToBytes(data, this.formatVersion));
                for (int i = 0; i < this.guideManager.count; i++) {
                    PoiItem stop = this.guideManager.stops[i];
                    String[] entries = NaviHelper.splitString(stop.pictures, "^");
                    if (entries != null && entries.length > 0) {
                        for (short j = 0; j < entries.length; j++) {
                            String[] fields = NaviHelper.splitString(entries[j], "|");
                            // Picture entries are separated by '^', and each splits on '|' into at
                            // least five fields. When field 1 is longer than 3 characters, it
                            // names an image streamed as type 1 plus an underscore-prefixed
                            // companion streamed as type 2. A field 2 of the form 1~path adds a
                            // type 3 file.
                            if (fields != null && fields.length > 4) {
                                if (fields[1].length() > 3) {
                                    CameraHub.streamFileOut((byte) 1, fields[1], out);
                                    CameraHub.streamFileOut((byte) 2, "_" + fields[1], out);
                                }
                                String[] sExp = NaviHelper.splitString(fields[2], "~");
                                if (sExp != null && sExp.length > 1 && sExp[0].equals("1")) {
                                    CameraHub.streamFileOut((byte) 3, sExp[1], out);
                                }
                            }
                        }
                    }
                    // Flag bits 0x10, 0x20 and 0x40 control whether the remark, detail and tip are
                    // streamed as type 3 files.
                    if (stop.remark != null && (stop.flags & 0x10) != 0) {
                        CameraHub.streamFileOut((byte) 3, stop.remark, out);
                    }
                    if (stop.detail != null && (stop.flags & 0x20) != 0) {
                        CameraHub.streamFileOut((byte) 3, stop.detail, out);
                    }
                    if (stop.tip != null && (stop.flags & 0x40) != 0) {
                        CameraHub.streamFileOut((byte) 3, stop.tip, out);
                    }
                }
                out.flush();
                out.close();
                return true;
            } catch (Exception e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads a transfer file written by saveToFile. It checks the marker and the 16-bit version 1,
     * maps the status byte to a target folder, reads and parses the route image, stores it there
     * as a .nav file through saveNamedFile, then receives attached files until CameraHub reports
     * none left. Returns false on any short read, mismatch or parse failure, closing the stream in
     * each case.
     */
    public boolean openFile(String sFolder, String sFile) {
        clearRoute();
        File file = new File(sFolder, sFile);
        byte[] hdr = new byte[20];
        BufferedInputStream fis;
        try {
            fis = new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            int markerLength = CameraHub.fileMarker.length() + 1;
            if (fis.read(hdr, 0, markerLength) < markerLength) {
                fis.close();
                return false;
            }
            String marker = NaviHelper.readGbkString(hdr, 0, markerLength);
            if (marker != null && marker.equals(CameraHub.fileMarker)) {
                if (fis.read(hdr, 0, 2) < 2) {
                    fis.close();
                    return false;
                }
                if (NaviHelper.readShort(hdr, 0) != 1) {
                    fis.close();
                    return false;
                }
                if (fis.read(hdr, 0, 1) < 1) {
                    fis.close();
                    return false;
                }
                String targetFolder = CameraHub.folderForType(hdr[0]);
                if (fis.read(hdr, 0, 4) < 4) {
                    fis.close();
                    return false;
                }
                int dataSize = NaviHelper.readInt(hdr, 0);
                // The size must exceed 10 and must not exceed the file length, which keeps the
                // allocation bounded by the file.
                if (dataSize <= 10 || dataSize > file.length()) {
                    fis.close();
                    return false;
                }
                byte[] data = new byte[dataSize];
                if (fis.read(data) != dataSize) {
                    fis.close();
                    return false;
                }
                if (parseHeaderChecked(data) != 0) {
                    fis.close();
                    return false;
                }
                // 46 is '.'. The name before the first dot gets the .nav suffix; a name without a
                // dot, or one starting with a dot, keeps its full text.
                int idx = sFile.indexOf(46);
                if (idx > 0) {
                    this.navFileName = new StringBuilder(String.valueOf(sFile.substring(0, idx))).append(".nav").toString();
                } else {
                    this.navFileName = new StringBuilder(String.valueOf(sFile)).append(".nav").toString();
                }
                saveNamedFile(targetFolder, this.navFileName);
                while (CameraHub.receiveFileFromStream(fis)) {
                }
                fis.close();
                return true;
            }
            fis.close();
            return false;
        } catch (IOException e) {
            try {
                fis.close();
            } catch (IOException e2) {
            }
            return false;
        }
    }

    /**
     * Loads a bare route image (without a transfer header) from external storage, returning true
     * only when parseHeaderChecked succeeds; navFileName is then set to sFile. Once storage is
     * mounted the route is cleared, even if the file is missing. Files of 10 bytes or less are
     * rejected, with a toast when toastOnError is set.
     */
    public boolean checkFile(String sFolder, String sFile, boolean toastOnError) {
        boolean loaded = false;
        if (NaviHelper.isSdCardMounted()) {
            clearRoute();
            File file = new File(sFolder, sFile);
            if (file.exists()) {
                BufferedInputStream fis;
                try {
                    fis = new BufferedInputStream(new FileInputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    return loaded;
                }
                try {
                    int len = (int) file.length();
                    if (len > 10) {
                        byte[] data = new byte[len];
                        fis.read(data);
                        if (parseHeaderChecked(data) == 0) {
                            loaded = true;
                        }
                        if (loaded) {
                            this.navFileName = sFile;
                        }
                    } else if (toastOnError) {
                        NaviHelper.showToast("\u5bfc\u822a\u6587\u4ef6\u9519\u8bef!", (byte) 120, 1);
                    }
                    fis.close();
                    return loaded;
                } catch (IOException e) {
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
                    return loaded;
                }
            }
        }
        return loaded;
    }

    /**
     * Guide types 1, 2, 9 and 10 report a fixed 300; other types ask the stop manager for the
     * distance to startPoint.
     */
    public int getRemainingDistance() {
        return this.guideType != 1 && this.guideType != 2 && this.guideType != 9 && this.guideType != 10 ? this.guideManager.distanceTo(this.startPoint) : 300;
    }

    /**
     * Returns the index of szName in names, appending it when absent. An empty table is first
     * seeded with the empty string at index 0, and null or empty names return 0, that reserved
     * entry. Example: names {"", "A"} and szName "B" give index 2 and a count of 3.
     */
    public int addName(String szName) {
        int index = 0;
        if (this.nameCount == 0) {
            this.nameCount = 1;
            this.names = new String[1];
            this.names[0] = "";
        }
        if (szName != null && szName.length() != 0) {
            String[] oldNames = this.names;
            for (int i = 0; i < this.nameCount; i++) {
                if (this.names[i].equals(szName)) {
                    return i;
                }
            }
            this.names = new String[this.nameCount + 1];
            for (; index < this.nameCount; index++) {
                this.names[index] = oldNames[index];
            }
            this.names[this.nameCount] = szName;
            this.nameCount++;
            return index;
        }
        return index;
    }

    /**
     * Sum of the pending entries in destinationName, the selected road names and the stops, plus
     * one.
     */
    public int countUploadFiles(boolean isFirstSend) {
        return CameraHub.countPendingEntries(this.destinationName, isFirstSend) + CameraHub.countSelectedEntries(this.roadNames, isFirstSend) + this.guideManager.countPending(isFirstSend) + 1;
    }

    /**
     * Writes the segment data: the size, a format byte (read back as blockVersion), speed and
     * time, 44 bytes left unwritten, the name and point-name tables, route values, the packed
     * stage byte, segments, stops and links, then a checksum. The layout matches what
     * parseSegments reads for block version 7 or higher and format 9 or higher; no explicit start
     * point is written. Returns computeDataSize.
     */
    public int writeSegments(byte[] data, int position, short format) {
        byte checksum = 0;
        int size = computeDataSize();
        NaviHelper.writeInt(data, position, size);
        int formatPos = position + 4;
        data[formatPos] = (byte) format;
        int speedPos = formatPos + 1;
        NaviHelper.writeShort(data, speedPos, this.routeSpeed);
        int timePos = speedPos + 2;
        NaviHelper.writeInt(data, timePos, this.routeTime);
        int countPos = timePos + 4 + 44;
        NaviHelper.writeInt(data, countPos, this.nameCount);
        int pos = countPos + 4;
        for (int i = 0; i < this.nameCount; i++) {
            pos += NaviHelper.writeGbkString(data, pos, this.names[i]);
        }
        NaviHelper.writeShort(data, pos, this.pointNameCount);
        int pointPos = pos + 2;
        for (int i = 0; i < this.pointNameCount; i++) {
            pointPos += NaviHelper.writeGbkString(data, pointPos, this.pointNames[i]);
        }
        NaviHelper.writeInt(data, pointPos, this.totalLength);
        int codePos = pointPos + 4;
        NaviHelper.writeShort(data, codePos, this.routeCode);
        int lengthPos = codePos + 2;
        // routeLength is written as 4 bytes but the position advances only 3, so the stage byte
        // overwrites the fourth, matching the 3-byte read.
        NaviHelper.writeInt(data, lengthPos, this.routeLength);
        int stagePos = lengthPos + 3;
        // guideType goes into the high nibble and routeStage into the low nibble.
        data[stagePos] = (byte) ((this.routeStage & 0xf) + ((this.guideType & 0xf) << 4));
        int segmentCountPos = stagePos + 1;
        NaviHelper.writeShort(data, segmentCountPos, this.segmentCount);
        int segmentPos = segmentCountPos + 2;
        for (int i = 0; i < this.segmentCount; i++) {
            segmentPos += this.segments[i].writeTo(data, segmentPos);
        }
        int linksPos = this.guideManager.writeTo(data, segmentPos) + segmentPos;
        this.routeLinks.write(data, linksPos, format);
        // Same XOR checksum as writeRoadBlock, over this part. When called from writeRoadBlock,
        // the outer checksum is computed afterwards.
        for (int i = 1; i < size; i++) {
            checksum ^= data[position];
            position++;
        }
        data[position] = checksum;
        return size;
    }

    /**
     * Works like addRoadEntry, except that the stop manager adds or merges the stop and the first
     * stop also becomes startPoint.
     */
    public RecordInfo addPicture(boolean isPoint, int left, int top, int color, byte level, int width, String title, String city, String address, byte roadType,
            byte roadLevel, String label, short pointkind, short sectorRadius, String file) {
        RecordInfo item = null;
        this.guideManager.destination = this;
        if (isPoint) {
            item = this.guideManager.addOrMergeStop(left, top, color, level, width, title, city, address, roadType, roadLevel, label, pointkind, sectorRadius, file);
            this.routeStage = 0;
            // Only the first stop defines startPoint; later stops leave it unchanged.
            if (this.guideManager.count == 1) {
                this.startPoint = new Point(left, top);
            }
            if (this.boundingBox.left > left) {
                this.boundingBox.left = left;
            }
            if (this.boundingBox.right < left) {
                this.boundingBox.right = left;
            }
            if (this.boundingBox.top > top) {
                this.boundingBox.top = top;
            }
            if (this.boundingBox.bottom < top) {
                this.boundingBox.bottom = top;
            }
        } else {
            this.segments = null;
            this.startRoadName = title;
            this.endRoadName = city;
            this.roadLabel = label;
            this.segmentStart = 0;
            this.segmentEnd = 0;
            this.startPoint = new Point(left, top);
            this.segmentCount = 0;
            this.boundingBox = new Rect();
            this.boundingBox.left = left - 500;
            this.boundingBox.right = left + 500;
            this.boundingBox.top = top - 500;
            this.boundingBox.bottom = top + 500;
            this.metrics.rows = left;
            this.metrics.cols = top;
            this.metrics.layers = 120;
            this.metrics.cells = 160;
            this.metrics.scale = 1.0;
            NaviHelper.cosLatitude = Math.cos(top / 1.8E07 * 3.1415926);
        }
        this.needsRefresh = true;
        this.routeStage = 0;
        if (NaviHelper.surfaceView != null) {
            NaviHelper.surfaceView.invalidate();
        }
        Time t = new Time();
        t.setToNow();
        this.lastSaveSec = (int) (t.toMillis(false) / 1000L);
        return item;
    }

    /**
     * Combines classifyFix with the stop manager's proximity check into a route state (0 inside, 1
     * near the edge, 2 off) and reports each change once. On a transition it returns guideStatus
     * with level 1 and code 30, 31 or 32, and records the new state in lastHintType. When the
     * state has not changed, the stop manager's status is returned instead.
     */
    public ColumnInfo computeGuideStatus(Style fix) {
        this.guideStatus.level = 0;
        this.clock.setToNow();
        byte routeState = classifyFix(fix);
        ColumnInfo stopStatus = this.guideManager.checkProximity(fix);
        // The result is off only when both checks say off. A stop level of 0 forces inside when
        // there is more than one stop. When the route check says inside and there are no segments,
        // the stop level is used. Every other combination means edge; for example, stop level 2
        // with route state 1 gives 1.
        if (stopStatus.level == 2 && routeState == 2) {
            routeState = 2;
        } else if (stopStatus.level == 0) {
            if (this.guideManager.count > 1) {
                routeState = 0;
            }
        } else if (routeState == 0) {
            if (this.segmentCount < 1) {
                routeState = (byte) stopStatus.level;
            } else {
                routeState = 0;
            }
        } else {
            routeState = 1;
        }
        if (routeState == 2) {
            // Example: route state 2 after lastHintType 0 reports code 30 once; the next sample in
            // state 2 falls through to the stop manager.
            if (this.lastHintType != 2) {
                this.guideStatus.level = 1;
                this.guideStatus.code = 30;
                this.guideStatus.text = "\u504f\u79bb\u6307\u5b9a\u8def\u7ebf";
                this.lastHintType = 2;
                return this.guideStatus;
            }
        } else if (routeState == 1) {
            if (this.lastHintType != 1) {
                this.guideStatus.level = 1;
                this.guideStatus.text = "\u8bf7\u6ce8\u610f\uff0c\u5728\u8def\u7ebf\u8303\u56f4\u8fb9\u7f18";
                this.guideStatus.code = 31;
                this.lastHintType = 1;
                return this.guideStatus;
            }
        } else if (this.lastHintType != 0) {
            this.guideStatus.level = 1;
            this.guideStatus.text = "\u56de\u5230\u9884\u8bbe\u8def\u7ebf\u5185";
            this.guideStatus.code = 32;
            this.lastHintType = 0;
            return this.guideStatus;
        }
        this.lastHintType = routeState;
        return this.guideManager.updateStatus(fix, stopStatus.level, stopStatus.code);
    }

    /**
     * Returns the scale level unchanged; zoom and line type do not affect the result.
     */
    public short matchWidth(short zoom, byte lineType, short scaleLevel) {
        return scaleLevel;
    }

    /**
     * direction is in degrees, 0..359. 20 to 159 gives one phrase, 160 to 199 an empty string, 200
     * to 340 another phrase, and all other values a third phrase.
     */
    String describeDirection(short direction) {
        return direction <= 340 && direction >= 20 ? direction < 160 ? "\u5f80\u5de6" : direction < 200 ? "" : "\u5f80\u53f3" : "\u76f4\u884c";
    }

    /**
     * Saves the route image under sName's base plus .nav, or under startRoadName when no name is
     * given; with neither, it shows a toast and returns false. The name tables are compacted and
     * the bounds recomputed before sizing, and needsRefresh is cleared. Returns true once the
     * write has been requested.
     */
    public boolean saveNamedFile(String sFolder, String sName) {
        resetNames();
        if (sName != null && sName.length() > 0) {
            int index = sName.indexOf(".");
            this.navFileName = String.format("%s.nav", index > 0 ? sName.substring(0, index) : sName);
        } else {
            if (this.startRoadName == null || this.startRoadName.length() <= 0) {
                NaviHelper.showToast("\u8bf7\u5148\u8f93\u5165\u6587\u4ef6\u540d\u79f0\u3002", (byte) 120, 1);
                return false;
            }
            this.navFileName = String.format("%s.nav", this.startRoadName);
        }
        recomputeBounds();
        byte[] data = new byte[computeSaveSize()];
        int len = writeToBytes(data, this.formatVersion);
        NaviHelper.writeFileSafe(sFolder, this.navFileName, data, len);
        this.needsRefresh = false;
        return true;
    }

    public RecordInfo getEmptyResult(boolean all) {
        return null;
    }

    /**
     * Resets the per-route and shared tracking state to an empty route. Counters, name tables,
     * segments, the start point and flags are cleared, lastUpdateSec is stamped with the current
     * time, and routeStage becomes 1. Stops are left for clearRoute to clear.
     */
    public void resetState() {
        this.lastUpdateSec = (int) (System.currentTimeMillis() / 1000L);
        this.isFlagged = false;
        this.statusText = null;
        this.roadClass = 0;
        this.tempLevel = 5;
        this.segments = null;
        this.segmentCount = 0;
        this.missCount = 0;
        stableFixCount = 0;
        this.startPoint.y = 0;
        this.startPoint.x = 0;
        this.routeDistance = 0;
        this.routeFlags = 0;
        this.totalTime = 0;
        this.routeCode = 0;
        this.totalLength = 0;
        this.routeWidth = 0;
        this.routeScore = 0;
        this.navFileName = null;
        this.guideManager.destination = this;
        this.nameCount = 0;
        this.names = null;
        this.pointNameCount = 0;
        this.pointNames = null;
        this.settledDirection = 0;
        this.travelDirection = 0;
        this.directionFixes = 0;
        this.lastSegmentIndex = -1;
        spokenPassPoint = -1;
        this.wrongWayFixes = 0;
        muted = false;
        lastMatchedSegment = -1;
        hasLastFix = false;
        this.blockVersion = 3;
        this.needsRefresh = false;
        this.routeStage = 1;
        this.segmentCount = 0;
        this.segments = null;
    }

    /**
     * Clears all route text and tables, empties the stop manager, then runs resetState.
     */
    public void clearRoute() {
        this.endRoadName = null;
        this.startRoadName = null;
        this.roadLabel = null;
        this.routeTitle = null;
        this.routeNote = null;
        this.endRoadLabel = null;
        this.destinationName = null;
        this.names = null;
        this.pointNames = null;
        this.segments = null;
        this.guideManager.clear();
        resetState();
    }

    /**
     * Sets boundingBox to the union of all segment bounds, refreshing each with updateBounds, then
     * grows it to include every stop. With no segments, the previous box is kept and only grown by
     * the stops.
     */
    public void recomputeBounds() {
        short s = 0;
        for (short i = 0; i < this.segmentCount; i++) {
            this.segments[i].updateBounds();
            if (i == 0) {
                this.boundingBox = new Rect(this.segments[0].bounds);
            } else {
                if (this.boundingBox.left > this.segments[i].bounds.left) {
                    this.boundingBox.left = this.segments[i].bounds.left;
                }
                if (this.boundingBox.right < this.segments[i].bounds.right) {
                    this.boundingBox.right = this.segments[i].bounds.right;
                }
                if (this.boundingBox.top > this.segments[i].bounds.top) {
                    this.boundingBox.top = this.segments[i].bounds.top;
                }
                if (this.boundingBox.bottom < this.segments[i].bounds.bottom) {
                    this.boundingBox.bottom = this.segments[i].bounds.bottom;
                }
            }
        }
        for (; s < this.guideManager.count; s++) {
            if (this.boundingBox.left > this.guideManager.stops[s].position.x) {
                this.boundingBox.left = this.guideManager.stops[s].position.x;
            }
            if (this.boundingBox.right < this.guideManager.stops[s].position.x) {
                this.boundingBox.right = this.guideManager.stops[s].position.x;
            }
            if (this.boundingBox.top > this.guideManager.stops[s].position.y) {
                this.boundingBox.top = this.guideManager.stops[s].position.y;
            }
            if (this.boundingBox.bottom < this.guideManager.stops[s].position.y) {
                this.boundingBox.bottom = this.guideManager.stops[s].position.y;
            }
        }
    }

    /**
     * Returns the byte count writeSegments produces. There are 74 fixed bytes (4 size, 1 format, 2
     * speed, 4 time, 44 reserved, 4 name count, 2 point-name count, 4 total length, 2 code, 3
     * length, 1 stage, 2 segment count and 1 checksum), plus the stops, the links, each segment,
     * and each name with its terminator.
     */
    public int computeDataSize() {
        short s = 0;
        int size = this.guideManager.size() + 74 + this.routeLinks.size();
        for (short i = 0; i < this.segmentCount; i++) {
            size += this.segments[i].computeSize();
        }
        if (this.nameCount > 0) {
            for (short i = 0; i < this.nameCount; i++) {
                size += NaviHelper.gbkLength(this.names[i]) + 1;
            }
        }
        if (this.pointNameCount > 0) {
            for (; s < this.pointNameCount; s++) {
                size += NaviHelper.gbkLength(this.pointNames[s]) + 1;
            }
            return size;
        }
        return size;
    }

    /**
     * Road block size. The name text sits between the 4-byte block size and the segment data, and
     * the segment data's own size field overlaps the last 4 bytes of the text. The total is
     * therefore the data size plus the text plus its terminator. Example: a start name alone, 4
     * GBK bytes long, adds 5 to the data size.
     */
    public int computeBlockSize() {
        int len = computeDataSize() + 1;
        if (this.endRoadName != null && this.endRoadName.length() > 0) {
            len += NaviHelper.gbkLength(this.endRoadName) + 7;
        }
        if (this.startRoadName != null && this.startRoadName.length() > 0) {
            len += NaviHelper.gbkLength(this.startRoadName);
        }
        if (this.roadLabel != null && this.roadLabel.length() > 0 || this.endRoadLabel != null && this.endRoadLabel.length() > 0) {
            if (this.roadLabel != null) {
                len += NaviHelper.gbkLength(this.roadLabel);
            }
            // The braces count as 2 here, and the slash is the 1 added below.
            len += 2;
            if (this.endRoadLabel != null) {
                len += NaviHelper.gbkLength(this.endRoadLabel);
            }
            len++;
        }
        return len;
    }

    /**
     * Rebuilds both name tables from scratch, keeping only names still referenced by segment pass
     * points, hints and labels, and rewrites each reference to its new index. The old tables are
     * read through local copies, and index 0 again holds the empty string.
     */
    public void resetNames() {
        String[] oldNames = this.names;
        this.nameCount = 1;
        this.names = new String[this.nameCount];
        this.names[0] = "";
        String[] oldPointNames = this.pointNames;
        this.pointNames = null;
        this.pointNameCount = 0;
        for (short i = 0; i < this.segmentCount; i++) {
            remapPassPointNames(this.segments[i].startLabels, oldNames);
            remapPassPointNames(this.segments[i].endLabels, oldNames);
            remapHintName(this.segments[i].startStyle, oldNames);
            remapHintName(this.segments[i].endStyle, oldNames);
            if (this.segments[i].labelIndex >= 0 && this.segments[i].labelIndex < oldPointNames.length) {
                this.segments[i].labelIndex = indexOfPointName(oldPointNames[this.segments[i].labelIndex]);
            }
        }
    }

    /**
     * Total bytes of the saved image: the road block, the encoded display name, note and
     * destination, the two road-name lists with their terminators, and fixed allowances of 45 and
     * 11 bytes for the header fields.
     */
    public int computeSaveSize() {
        String title = buildDisplayName();
        int size = computeBlockSize() + 45 + NaviHelper.gbkLength(this.destinationName);
        return NaviHelper.gbkLength(title) + size + NaviHelper.gbkLength(this.routeNote) + (NaviHelper.gbkLength(this.roadNames) + 1) + (NaviHelper.gbkLength(this.roadNamesExtra) + 1) + 11;
    }
}

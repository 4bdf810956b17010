/*
 * Draws a mesh Wi-Fi topology of one to four nodes as a custom View, and turns taps on nodes or
 * link icons into listener callbacks. Each onDraw recomputes layout from the canvas size, places
 * nodes at fixed fractions of it, and maps each node's normalized 5 GHz MAC to its array index. In
 * topology mode it then fills three square matrices (RSSI, data rate, link kind) from every node's
 * neighbor and routing JSON, and draws a router, a link to node 0 and a styled arc with a health
 * icon per pair. Otherwise it draws plain gray arcs. Touch handling reads the node points, icon
 * points and matrices left by the last draw, so a draw must come before any tap. All helpers share
 * one Paint and set their own style and color before use.
 */
package crop.computer.askey.askeymeshwifi.dashboard.view;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.MeshItem;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MeshNetworkView extends View {
    private static final String TAG = MeshNetworkView.class.getSimpleName();
    /**
     * Set only by the two application-aware constructors; used for drawable lookup in initBitmap
     * and for every dp-to-pixel conversion.
     */
    private Context context;
    private Application application;

    /**
     * Rebuilt on each draw with one point per node, indexed like meshItems; entries stay null for
     * counts above four.
     */
    private Point[] meshNodeCenterPoint;
    /**
     * Row is the reporting node and column is the neighbor it heard. Cells start at 1, a value the
     * old-style drawing reads as "no reading". Readings are compared against -65. The diagonal is
     * set to 1, or 2 for mesh-blocking nodes, when a node is RG-connected.
     */
    private int[][] rssiAdjacencyMatrix;
    /**
     * Transmit rate per ordered pair from the neighbor table; 0 where no neighbor entry was read.
     * The diagonal follows the same 1/2 rule as the RSSI matrix.
     */
    private int[][] dataRateAdjacencyMatrix;
    /**
     * Cell values: 0 is no link, 1 is a routing next hop, and 2 is set by
     * modifyLinkAdjacencyMatrixIfNecessary. Drawing and click code treat 2 in both directions as
     * ethernet backhaul. The diagonal marks RG-connected nodes: 1 plain, 2 mesh-blocking.
     */
    private int[][] linkAdjacencyMatrix;
    private MeshItem[] meshItems;
    /**
     * Holds n*(n-1)/2 slots, one per node pair, in the order (0,1),(0,2),(0,3),(1,2),(1,3),(2,3).
     * With four nodes that gives 6 slots. It is filled only on the topology drawing path and read
     * by pressHealthIndicatorEvent in the same order.
     */
    private Point[] healthIndicatorPositions;
    /**
     * Keys are MACs with colons removed and letters lowercased; values are positions in meshItems.
     */
    private HashMap<String, Integer> meshIndex;
    private Point linkToRouterPosition;

    /**
     * Icon for nodes with no user attached; initBitmap points it at the default mesh bitmap.
     */
    private Bitmap vbp_mesh;
    private Bitmap vbp_mesh_default;
    private Bitmap vbp_mesh_abnormal;
    private Bitmap goodHealth;
    private Bitmap badHealth;
    private Bitmap vbp_router;
    private Bitmap vbp_mesh_connected;
    private Point routerCenterPoint;
    private OnMeshClickListener onMeshClickListener;
    private OnHealthIndicatorClickListener onHealthIndicatorClickListener;


    private Paint paint;
    private boolean[] areHealth;
    private boolean isOnline;
    private boolean isTopologySupported;
    /**
     * Copied from meshItems.length at the start of every draw; the layout, arc and indicator
     * helpers all branch on it.
     */
    private int meshCount;
    /**
     * Horizontal middle of the canvas; every node, arc and indicator x-coordinate is offset from
     * it.
     */
    private int centerX;
    /**
     * Width reference derived from refH, not from the canvas width, so horizontal spacing scales
     * with the shorter canvas side.
     */
    private int refW;
    private int refH;
    /**
     * Pixel width of the default mesh icon; the four-node arcs are inset by a fifth or a quarter
     * of it.
     */
    private int meshWidth;
    /**
     * Selects arc styling: when false, only RSSI data decides links, and the link matrix is
     * ignored for drawing.
     */
    private boolean isSupportedMeshBlockingDetection;
    /**
     * The dark gray marks normal links and text, the light gray is declared alongside, and the red
     * marks weak links and the issue badge.
     */
    private static final String ASKEY_GRAY_DARK = "#727171";
    private static final String ASKEY_GRAY_LIGHT = "#c9caca";
    private static final String ASKEY_RED = "#e2231a";


    /**
     * Link-type codes sent to OnHealthIndicatorClickListener.
     */
    public static final int WIFI_BACKHAUL = 0;
    public static final int ETHERNET_BACKHAUL= 1;

    private static final int CONNECTION_TYPE_MESH_BLOCKING_TO_MESH_BLOCKING = 4;
    private static final int CONNECTION_TYPE_ROOT_TO_MESH_BLOCKING = 2;



    /**
     * The three standard View constructors set none of this class's fields; with meshItems null,
     * onDraw and onTouchEvent return before doing any work.
     */
    public MeshNetworkView(Context context) {
        super(context);
    }

    public MeshNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeshNetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * context must be assigned before initBitmap, which uses it on newer platforms. initBitmap
     * must run before meshWidth is read from vbp_mesh.
     */
    public MeshNetworkView(Context context, Application application, MeshItem[] meshItems, boolean[] areHealth, boolean isOnline) {
        super(context);
        this.context = context;
        this.application = application;
        this.meshItems = meshItems;
        this.areHealth = areHealth;
        this.isOnline = isOnline;

        initBitmap();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        meshWidth = vbp_mesh.getWidth();

    }

    /**
     * Topology mode starts off here and is enabled later through setTopologySupported; areHealth
     * is left unset.
     */
    public MeshNetworkView(Context context, Application application, MeshItem[] meshItems, boolean isOnline) {
        super(context);
        this.context = context;
        this.application = application;
        this.meshItems = meshItems;

        this.isOnline = isOnline;
        this.isTopologySupported = false;

        initBitmap();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        meshWidth = vbp_mesh.getWidth();

    }

    /**
     * Does not invalidate, so the new mode shows on the next draw; tap handling for health icons
     * switches at once.
     */
    public void setTopologySupported(boolean topologySupported) {
        isTopologySupported = topologySupported;
    }

    public void setSupportedMeshBlockingDetection(boolean supportedMeshBlockingDetection) {
        isSupportedMeshBlockingDetection = supportedMeshBlockingDetection;
    }

    /**
     * Below Lollipop it decodes raster resources, and for the default node icon it uses the router
     * image. From Lollipop on, each drawable is cast to VectorDrawable and rasterized with
     * getBitmap, so those resources must be vector drawables.
     */
    private void initBitmap() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            vbp_mesh_default = BitmapFactory.decodeResource(getResources(), R.drawable.ic_router);
            vbp_mesh_connected = BitmapFactory.decodeResource(getResources(), R.drawable.mesh_network_ic_mesh_connected);
            vbp_mesh = vbp_mesh_default;
            goodHealth = BitmapFactory.decodeResource(getResources(), R.drawable.ic_health_status_good);
            badHealth = BitmapFactory.decodeResource(getResources(), R.drawable.ic_health_status_bad);
            vbp_router = BitmapFactory.decodeResource(getResources(), R.drawable.ic_router);
        } else {
            Drawable vbpDrawableMesh = ContextCompat.getDrawable(context, R.drawable.ic_mesh);
            Drawable vbpDrawableMeshConnected = ContextCompat.getDrawable(context, R.drawable.mesh_network_ic_mesh_connected);
            vbp_mesh_default = getBitmap((VectorDrawable) vbpDrawableMesh);
            vbp_mesh_connected = getBitmap((VectorDrawable) vbpDrawableMeshConnected);
            vbp_mesh = vbp_mesh_default;
            goodHealth = getBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.ic_health_status_good));
            badHealth = getBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.ic_health_status_bad));
            vbp_router = getBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.ic_router));
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty or missing list leaves the view blank, without even the white background.
        if (this.meshItems == null || this.meshItems.length == 0) {
            return;
        }
        // Paints an opaque white background over the whole canvas.
        canvas.drawARGB(255, 255, 255, 255);
        // Must come before calcMeshNodePositions, which reads centerX, refW and refH.
        initLayoutParameters(canvas);
        meshCount = this.meshItems.length;
        meshNodeCenterPoint = new Point[meshCount];
        // One indicator slot per unordered pair: 2 nodes give 1 slot, 3 give 3, 4 give 6, and a
        // single node gives 0.
        healthIndicatorPositions = new Point[meshCount * (meshCount - 1) / 2];
        // router position , fixed
        routerCenterPoint = new Point(centerX, refH * 1 / 26);



        // Only counts 1 to 4 get positions, so the pair-drawing switches have no case for other
        // counts.
        calcMeshNodePositions();


        // Must precede the matrix readers, since each looks up its own row through meshIndex.
        createMeshIndex(meshItems);
        if (isTopologySupported) {
            initRSSIAdjacencyMatrix();
            initDataRateAdjacencyMatrix();
            initLinkAdjacencyMatrix();

            // The non-short-circuit & evaluates both flags. An RG-connected mesh-blocking node
            // gets connectionType 1, which records only its diagonal and skips its routes.
            for (MeshItem meshItem : meshItems) {
                readNeighborTable(meshItem, rssiAdjacencyMatrix, dataRateAdjacencyMatrix);
                if (meshItem.isRgConnected() & meshItem.isMeshBlocking()) {
                    readMeshRoutingTable(meshItem, linkAdjacencyMatrix, 1);
                } else {
                    readMeshRoutingTable(meshItem, linkAdjacencyMatrix, 0);
                }
            }
            // Runs after every node has written its diagonal, because it pairs diagonal values
            // across rows.
            modifyLinkAdjacencyMatrixIfNecessary(linkAdjacencyMatrix);
            printMatrix("linkAdjacencyMatrix", linkAdjacencyMatrix);
            printMatrix("rssiAdjacencyMatrix", rssiAdjacencyMatrix);
            printMatrix("dataRateAdjacencyMatrix", dataRateAdjacencyMatrix);

            // The router-to-node-0 line is drawn first so the router and node icons, with their
            // white backing, cover its ends.
            drawRootToRgLink(canvas);
            drawRouter(canvas, vbp_router, "Router", routerCenterPoint.x, routerCenterPoint.y, Color.parseColor(ASKEY_GRAY_DARK));
            // Draws the pair arcs and health icons from the freshly built matrices.
            drawBackhaulAndLinkStatus(canvas, linkAdjacencyMatrix, rssiAdjacencyMatrix);
        } else {
            // Without topology data every pair gets the same gray arc, whether or not the nodes
            // are linked.
            drawConnections(canvas);
        }

        // Nodes are drawn last so their white backing rectangles hide the arc ends under the
        // icons.
        drawMeshNodes(canvas, meshItems);



    }

    /**
     * Logs a matrix one row per line at warn level, e.g. "[1] [-60] " for a two-column row.
     */
    private void printMatrix(String name, int[][] matrix) {
        Log.w(TAG, "name: " + name);
        for (int[] row : matrix) {
            String log = "";
            for (int value : row) {
                log += "[" + value + "] ";
            }
            Log.w(TAG, log);
        }
    }

    /**
     * Fills every cell with 1, the value that marks a missing RSSI reading.
     */
    private void initRSSIAdjacencyMatrix() {
        rssiAdjacencyMatrix = new int[meshCount][meshCount];
        for (int[] row : rssiAdjacencyMatrix) {
            Arrays.fill(row, 1);
        }
    }

    private void initDataRateAdjacencyMatrix() {
        dataRateAdjacencyMatrix = new int[meshCount][meshCount];
        for (int[] row : dataRateAdjacencyMatrix) {
            Arrays.fill(row, 0);
        }
    }

    private void initLinkAdjacencyMatrix() {
        linkAdjacencyMatrix = new int[meshCount][meshCount];
        for (int[] row : linkAdjacencyMatrix) {
            Arrays.fill(row, 0);
        }
    }

    /**
     * A null 5 GHz MAC throws in normalize. If two items share a MAC, the later index replaces the
     * earlier one.
     */
    private void createMeshIndex(MeshItem[] meshItems) {
        meshIndex = new HashMap<>();
        for (int i = 0; i < meshItems.length; i++) {
            meshIndex.put(normalize(meshItems[i].getMac5g()), i);
        }
        Log.w(TAG, "meshIndex: " + meshIndex.toString());
    }

    /**
     * Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
     */
    private String normalize(String mac) {
        return mac.replace(":", "").toLowerCase();
    }


    /**
     * Example: a 1080x900 canvas gives refH 900, refW 900*63/50 = 1134, and centerX 540.
     */
    private void initLayoutParameters(Canvas canvas) {
        refH = Math.min(canvas.getHeight(), canvas.getWidth());
        refW = refH * 63 / 50;
        centerX = canvas.getWidth() / 2;

    }

    /**
     * Expects JSON shaped like
     * {"meshNeighbor5g":{"neighborCount":"2","neighborMac1":...,"neighborRSSI1":...,"neighborTxRate1":...}},
     * with numbers as strings and keys starting at 1. Neighbor MACs are looked up exactly as
     * given, so they match only if already lowercase without colons; unmatched neighbors are
     * skipped. A JSONException stops this node's reading, but cells already written stay. A
     * non-numeric value throws NumberFormatException, which is not caught here.
     */
    private void readNeighborTable(MeshItem meshItem, int[][] rssiArray, int[][] dataRateArray) {
        int selfIndex = meshIndex.get(normalize(meshItem.getMac5g()));
        Log.w(TAG, "selfIndex: " + selfIndex);
        try {
            JSONObject json = new JSONObject(meshItem.getNeighborTableString());
            JSONObject jsonMeshNeighbor = json.getJSONObject("meshNeighbor5g");

            String neighborCount = jsonMeshNeighbor.getString("neighborCount");
            if (meshItem.isRgConnected()) {
                rssiArray[selfIndex][selfIndex] = meshItem.isMeshBlocking() ? 2 : 1;
                dataRateArray[selfIndex][selfIndex] = meshItem.isMeshBlocking() ? 2 : 1;
            }
            for (int i = 1; i <= Integer.parseInt(neighborCount); i++) {
                String neighborMac = jsonMeshNeighbor.getString("neighborMac" + i);
                if (meshIndex.get(neighborMac) != null) {
                    int neighborIndex = meshIndex.get(neighborMac);
                    String neighborRSSI = jsonMeshNeighbor.getString("neighborRSSI" + i);
                    String neighborTxRate = jsonMeshNeighbor.getString("neighborTxRate" + i);
                    rssiArray[selfIndex][neighborIndex] = Integer.parseInt(neighborRSSI);
                    dataRateArray[selfIndex][neighborIndex] = Integer.parseInt(neighborTxRate);
                }
            }

        } catch (JSONException e) {
            Log.e("TAG", "parse neighbor table failed");
            e.printStackTrace();
        }

    }

    /**
     * Reads {"meshRouting5g":{"routeCount":"n","routeNextHop2":...}} and marks 1 in this node's
     * row for each known next hop. The loop begins at entry 2, so routeNextHop1 is never read;
     * with routeCount "3", entries 2 and 3 are read. Next-hop MACs must already be in normalized
     * form to match.
     */
    private void readMeshRoutingTable(MeshItem meshItem, int[][] linkArray, int connectionType) {
        int selfIndex = meshIndex.get(normalize(meshItem.getMac5g()));
        Log.w(TAG, "selfIndex: " + selfIndex);
        try {
            Log.w(TAG, meshItem.getRoutingTableString());
            JSONObject json = new JSONObject(meshItem.getRoutingTableString());
            JSONObject jsonNeighbor = json.getJSONObject("meshRouting5g");

            String routeCount = jsonNeighbor.getString("routeCount");
            if (meshItem.isRgConnected()) {
                linkArray[selfIndex][selfIndex] = meshItem.isMeshBlocking() ? 2 : 1;
            }
            // For connectionType 1 the node's routes are ignored after its diagonal is set.
            if(connectionType == 1) {
               return;
            }
            for (int i = 2; i <= Integer.parseInt(routeCount); i++) {
                String routeNextHop = jsonNeighbor.getString("routeNextHop" + i);
                if (meshIndex.get(routeNextHop) != null) {
                    int nextHopIndex = meshIndex.get(routeNextHop);
                    linkArray[selfIndex][nextHopIndex] = 1;
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "parse routing table failed");
            e.printStackTrace();
        }

    }

    /**
     * A diagonal product of 2 arises only from a plain RG-connected node (1) paired with a
     * mesh-blocking one (2). Such pairs get 2 in both directions, because the loops visit (i,j)
     * and (j,i). This overwrites any routing 1. Two mesh-blocking nodes give 4 and are left alone,
     * and i == j gives a square, never 2.
     */
    private void modifyLinkAdjacencyMatrixIfNecessary(int[][] linkAdjacencyMatrix){
        for(int i = 0 ; i < linkAdjacencyMatrix.length ; i++) {
            for(int j = 0 ; j < linkAdjacencyMatrix[i].length ; j ++) {
                if(linkAdjacencyMatrix[i][i] * linkAdjacencyMatrix[j][j] == 2) {
                    linkAdjacencyMatrix[i][j] = 2;
                }
            }
        }
    }


    /**
     * Picks icon points for each pair near the middle of its arc, then draws each arc with Canvas
     * angles, which run clockwise from 3 o'clock. Example with refH 900 and refW 1134 and two
     * nodes: nodes sit at (540,242) and (540,657). The oval is (378,242,702,657), and start 90
     * with sweep 180 draws its left half from the bottom node up to the top one. The icon sits at
     * (378,484), on that leftmost bulge.
     */
    private void drawBackhaulAndLinkStatus(Canvas canvas, int[][] linkAdjacencyArray, int[][] rssiAdjacencyArray) {
        LOG.e(TAG,"drawBackhaulAndLinkStatus");
        if(rssiAdjacencyArray != null){
            if(meshCount == 2) {
                healthIndicatorPositions[0] = new Point(centerX - refW * 4 / 28, refH * 14 / 26);
            }else if(meshCount == 3) {
                healthIndicatorPositions[0] = new Point(centerX - refW * 7 / 28, refH * 23 / 52);
                healthIndicatorPositions[1] = new Point(centerX + refW * 7 / 28, refH * 23 / 52);
                // The icon for pair (1,2) sits at the bottom edge of that pair's oval, the lowest
                // point of its arc.
                healthIndicatorPositions[2] = new Point(centerX , meshNodeCenterPoint[2].y + refH * 2 / 26);

            }else if(meshCount == 4) {
                healthIndicatorPositions[0] = new Point(centerX - refW * 3 / 14, refH * 10 / 26);
                healthIndicatorPositions[1] = new Point(centerX - refW * 4 / 28, refH * 12 / 26);
                healthIndicatorPositions[2] = new Point(centerX + refW * 3 / 14, refH * 10 / 26);
                // The 5dp and 3dp nudges move the side icons onto the quarter arcs between the
                // lower nodes and the middle node.
                healthIndicatorPositions[3] = new Point(centerX - refW * 1 / 7 - covertPx(5, context), refH * 15 / 26+ covertPx(3, context));
                healthIndicatorPositions[4] = new Point(centerX , refH * 21 / 26);
                healthIndicatorPositions[5] = new Point(centerX + refW * 1 / 7 + covertPx(5, context), refH * 15 / 26+ covertPx(3, context));
            }

        }
        // Counts 0, 1 or above 4 draw no arcs.
        switch (meshCount) {
            case 2:
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        1,
                        new RectF(meshNodeCenterPoint[0].x - refW * 4 / 28,
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[1].x + refW * 4 / 28,
                                meshNodeCenterPoint[1].y), 90, 180, healthIndicatorPositions[0], linkAdjacencyArray, rssiAdjacencyArray);

                break;

            // The upper arcs share one oval centered on the lower nodes' row, with a vertical
            // radius equal to the drop from node 0. Sweeps of 86 degrees from 180 and from 274
            // leave a 4-degree gap at the top where node 0's icon sits.
            case 3:
                // Index 0 and 1
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        1,
                        new RectF(meshNodeCenterPoint[1].x,
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[2].x +0,
                                meshNodeCenterPoint[1].y + (meshNodeCenterPoint[1].y - meshNodeCenterPoint[0].y)), 180, 86, healthIndicatorPositions[0], linkAdjacencyArray, rssiAdjacencyArray);

                // Index 0 and 2
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        2,
                        new RectF(meshNodeCenterPoint[1].x+0,
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[2].x ,
                                meshNodeCenterPoint[1].y + (meshNodeCenterPoint[1].y - meshNodeCenterPoint[0].y)), 274, 86, healthIndicatorPositions[1] , linkAdjacencyArray, rssiAdjacencyArray);

                // Index 1 and 2
                drawBackhaulAndLinkStatus(canvas,
                        1,
                        2,
                        new RectF(meshNodeCenterPoint[1].x,
                                meshNodeCenterPoint[1].y - (refH * 4 / 26),
                                meshNodeCenterPoint[2].x ,
                                meshNodeCenterPoint[2].y + (refH * 2 / 26)), 0, 180, healthIndicatorPositions[2], linkAdjacencyArray, rssiAdjacencyArray);
                break;
            // Node 2 is the middle node. Pairs through it use quarter arcs of an oval inset by
            // meshWidth/5, and (1,3) uses a lower half arc passing below node 2.
            case 4:
                // Index 0 and 1
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        1,
                        new RectF(meshNodeCenterPoint[1].x,
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[3].x +0,
                                meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)), 180, 86, healthIndicatorPositions[0], linkAdjacencyArray, rssiAdjacencyArray);

                 // Index 0 and 2
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        2,
                        new RectF(meshNodeCenterPoint[0].x - (refW * 4 / 28),
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[2].x + (refW * 4 / 28),
                                meshNodeCenterPoint[2].y), 90, 180, healthIndicatorPositions[1], linkAdjacencyArray, rssiAdjacencyArray);

                // Index 0 and 3
                drawBackhaulAndLinkStatus(canvas,
                        0,
                        3,
                        new RectF(meshNodeCenterPoint[1].x +0,
                                meshNodeCenterPoint[0].y,
                                meshNodeCenterPoint[3].x ,
                                meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)), 274, 86, healthIndicatorPositions[2], linkAdjacencyArray, rssiAdjacencyArray);

                // Index 1 and 2
                drawBackhaulAndLinkStatus(canvas,
                        1,
                        2,
                        new RectF(meshNodeCenterPoint[1].x + (meshWidth/5),
                                meshNodeCenterPoint[2].y,
                                meshNodeCenterPoint[3].x - (meshWidth/5),
                                meshNodeCenterPoint[3].y * 2 - meshNodeCenterPoint[2].y), 180, 90, healthIndicatorPositions[3], linkAdjacencyArray, rssiAdjacencyArray);

                // Index 1 and 3
                drawBackhaulAndLinkStatus(canvas,
                        1,
                        3,
                        new RectF(meshNodeCenterPoint[1].x + (meshWidth/4),
                                meshNodeCenterPoint[1].y - (refH * 3 / 26),
                                meshNodeCenterPoint[3].x - (meshWidth/4),
                                meshNodeCenterPoint[3].y + (refH * 3 / 26)), 0, 180, healthIndicatorPositions[4], linkAdjacencyArray, rssiAdjacencyArray);

                // Index 2 and 3
                drawBackhaulAndLinkStatus(canvas,
                        2,
                        3,
                        new RectF(meshNodeCenterPoint[1].x  + (meshWidth/5),
                                meshNodeCenterPoint[2].y,
                                meshNodeCenterPoint[3].x - (meshWidth/5),
                                meshNodeCenterPoint[3].y * 2 - meshNodeCenterPoint[2].y), 270, 90, healthIndicatorPositions[5], linkAdjacencyArray, rssiAdjacencyArray);

            default:
                break;
        }

    }

    /**
     * The link matrix decides whether a pair is drawn, but the RSSI matrix decides its color and
     * icon. The weaker of the two directions is used, e.g. -60 and -70 give -70, which is not
     * above -65, so the arc is red with a bad icon. If a link exists but neither side reported
     * RSSI, both cells stay 1 and the link shows as good.
     */
    private void drawBackhaulAndLinkStatus(Canvas canvas, int fromMeshIndex, int toMeshIndex, RectF rectF, int startAngle, int sweepAngle, Point healthIndicatorPosition,int[][] linkAdjacencyArray, int[][] rssiAdjacencyArray ) {
        if (!isSupportedMeshBlockingDetection) {
            drawBackhaulAndLinkStatusOldVersion(canvas, fromMeshIndex, toMeshIndex, rectF, startAngle, sweepAngle, healthIndicatorPosition, rssiAdjacencyArray);
        }else {
            if(linkAdjacencyArray[fromMeshIndex][toMeshIndex] == 0 && linkAdjacencyArray[toMeshIndex][fromMeshIndex] == 0) {
                // No connection
                return;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(covertPx(2, context));
            int rssi =  Math.min(rssiAdjacencyArray[fromMeshIndex][toMeshIndex] , rssiAdjacencyArray[toMeshIndex][fromMeshIndex]);

            // An ethernet pair is forced to -10 so it always draws solid gray with a good icon.
            if ( (linkAdjacencyArray[fromMeshIndex][toMeshIndex] == 2) && (linkAdjacencyArray[toMeshIndex][fromMeshIndex] == 2)) {
                paint.setPathEffect(null);
                rssi =  -10;
            }else {
                // draw dash line when mesh backhaul on mesh.
                paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            }

            if (rssi > -65) {
                paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
            } else {
                paint.setColor(Color.parseColor(ASKEY_RED));
            }


            canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
            drawSignAtCenter(canvas, rssi, healthIndicatorPosition.x, healthIndicatorPosition.y);
        }
    }

    /**
     * A pair is drawn whenever either direction holds a reading other than the sentinel 1. Color
     * and icon follow the weaker reading, with -65 itself counting as weak.
     */
    private void drawBackhaulAndLinkStatusOldVersion(Canvas canvas, int fromMeshIndex, int toMeshIndex, RectF rectF, int startAngle, int sweepAngle, Point healthIndicatorPosition,int[][] rssiAdjacencyArray) {
        if(rssiAdjacencyArray[fromMeshIndex][toMeshIndex] == 1 && rssiAdjacencyArray[toMeshIndex][fromMeshIndex] == 1) {
            // No connection
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(covertPx(2, context));
        int rssi =  Math.min(rssiAdjacencyArray[fromMeshIndex][toMeshIndex] , rssiAdjacencyArray[toMeshIndex][fromMeshIndex]) ;
        if (rssi > -65) {
            paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
        } else {
            paint.setColor(Color.parseColor(ASKEY_RED));
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
        drawSignAtCenter(canvas, rssi , healthIndicatorPosition.x, healthIndicatorPosition.y);
    }

    /**
     * Uses the same ovals and angles as the topology drawing for each node count, but with no
     * icons and no data.
     */
    private void drawConnections(Canvas canvas) {
        switch (meshCount) {
            case 2:

                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[0].x-refW*4/28
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[1].x+refW*4/28
                                ,meshNodeCenterPoint[1].y),90,180);

                break;

            case 3:
                // Index 0 and 1
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[2].x +0
                                ,meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)),180,86);


                // Index 0 and 2
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x+0
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[2].x
                                ,meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)),274,86);

                // Index 1 and 2
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x
                                ,meshNodeCenterPoint[1].y -(refH*4/26)
                                ,meshNodeCenterPoint[2].x
                                ,meshNodeCenterPoint[2].y +(refH*2/26)),0,180);
                break;
            case 4:
                // Index 0 and 1
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[3].x +0
                                ,meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)),180,86);

                // Index 0 and 2
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[0].x-(refW*4/28)
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[2].x+(refW*4/28)
                                ,meshNodeCenterPoint[2].y),90,180);

                // Index 0 and 3
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x +0
                                ,meshNodeCenterPoint[0].y
                                ,meshNodeCenterPoint[3].x
                                ,meshNodeCenterPoint[1].y +(meshNodeCenterPoint[1].y -meshNodeCenterPoint[0].y)),274,86);

                // Index 1 and 2
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x + (meshWidth/5)
                                ,meshNodeCenterPoint[2].y
                                ,meshNodeCenterPoint[3].x - (meshWidth/5)
                                ,meshNodeCenterPoint[3].y * 2 - meshNodeCenterPoint[2].y),180,90);

                // Index 1 and 3
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x + (meshWidth/4)
                                ,meshNodeCenterPoint[1].y - (refH*3/26)
                                ,meshNodeCenterPoint[3].x - (meshWidth/4)
                                ,meshNodeCenterPoint[3].y + (refH*3/26))
                        ,0,180);


                // Index 2 and 3
                drawConnections(canvas,
                        new RectF(meshNodeCenterPoint[1].x  + (meshWidth/5)
                                ,meshNodeCenterPoint[2].y
                                ,meshNodeCenterPoint[3].x - (meshWidth/5)
                                ,meshNodeCenterPoint[3].y * 2 - meshNodeCenterPoint[2].y),270,90);

            default:
                break;
        }

    }

    /**
     * Resets stroke style and width because the fill-mode helpers share this paint.
     */
    private void drawConnections(Canvas canvas, RectF rectF, int startAngle, int sweepAngle) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(covertPx(2, context));
        paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
    }



    /**
     * Uses the same -65 threshold as the arc colors, so icon and arc always agree. Negative
     * coordinates skip drawing and return false.
     */
    private boolean drawSignAtCenter(Canvas canvas, int rssi, float posX, float posY) {
        if (canvas == null) return false;
        if (posX < 0 || posY < 0) {
            return false;
        }
        if (rssi > -65) {
            return drawSignAtCenter(canvas, this.goodHealth, posX, posY);
        }
        return drawSignAtCenter(canvas, this.badHealth, posX, posY);
    }

    /**
     * Uses the connected-variant icon when a user is attached to the node.
     */
    private void drawMeshNodes(Canvas canvas, MeshItem[] meshItems) {
        LOG.e(TAG,"drawMeshNodes");
        for (int i = 0 ; i < meshCount; i ++) {
            if (meshItems[i].isUserConnected()) {
                drawMeshAtCenter(canvas, this.vbp_mesh_connected, meshItems[i],(float) meshNodeCenterPoint[i].x, (float) meshNodeCenterPoint[i].y, Color.parseColor(ASKEY_GRAY_DARK));
            } else {
                drawMeshAtCenter(canvas, this.vbp_mesh, meshItems[i],(float) meshNodeCenterPoint[i].x, (float) meshNodeCenterPoint[i].y, Color.parseColor(ASKEY_GRAY_DARK));
            }
        }
    }

    /**
     * Connects the router to whichever node is first in meshItems. Canvas.drawLine ignores the
     * paint style left by earlier fills.
     */
    private void drawRootToRgLink(Canvas canvas) {
        LOG.e(TAG,"drawRootToRgLink");
        paint.setColor(Color.parseColor(ASKEY_GRAY_DARK));
        paint.setStrokeWidth(covertPx(2, context));
        canvas.drawLine(routerCenterPoint.x, routerCenterPoint.y, meshNodeCenterPoint[0].x, meshNodeCenterPoint[0].y, paint);
    }

    /**
     * Vertical positions are twenty-sixths of refH, and side nodes sit refW*9/28 off center.
     * Example with refH 900 and refW 1134 and four nodes: nodes are (540,242), (176,623),
     * (540,519) and (904,623). Integer division truncates each value.
     */
    private void calcMeshNodePositions() {

        if(meshCount == 1) {
            meshNodeCenterPoint[0] = new Point(centerX, refH * 19 / 26);
        }else if(meshCount == 2) {
            meshNodeCenterPoint[0] = new Point(centerX, refH * 7 / 26);
            meshNodeCenterPoint[1] = new Point(centerX, refH * 19 / 26);

        }else if(meshCount == 3) {

            meshNodeCenterPoint[0] = new Point(centerX, refH * 7 / 26);
            meshNodeCenterPoint[1] = new Point(centerX - (refW * 9 / 28), refH * 19 / 26);
            meshNodeCenterPoint[2] = new Point(centerX +(refW * 9 / 28), refH * 19 / 26);


        }else if(meshCount == 4) {

            meshNodeCenterPoint[0] = new Point(centerX, refH * 7 / 26);
            meshNodeCenterPoint[1] = new Point(centerX - (refW * 9 / 28), refH * 18 / 26);
            meshNodeCenterPoint[2] = new Point(centerX, refH * 15 / 26);
            meshNodeCenterPoint[3] = new Point(centerX + (refW * 9 / 28), refH * 18 / 26);
        }
    }

    private Point getLinkToRouterPosition(Point routerNode, Point meshNode, int x) {
        int y = (routerNode.y + (int) (vbp_router.getHeight() * 0.1634) + (meshNode.y - vbp_mesh.getHeight() / 2)) / 2;
        return new Point(x, y);
    }

    /**
     * The redraw this triggers rebuilds positions, index and matrices from the new array.
     */
    public void updateMeshes(MeshItem[] meshItems) {
        this.meshItems = meshItems;
        invalidate();
    }

    public void updateAreHealth(boolean[] areHealth) {
        this.areHealth = areHealth;
        invalidate();
    }

    public void updateOnlineState(boolean isOnline) {
        this.isOnline = isOnline;
        invalidate();
    }

    /**
     * Claims the gesture on ACTION_DOWN so later MOVE and UP events keep arriving. Hits are tested
     * only on the down event. Health icons are tested only in topology mode, the only mode that
     * fills their positions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.meshItems == null || this.meshItems.length == 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        int meshCount = this.meshItems.length;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressMeshNodeEvent(x, y, meshCount);
                if (isTopologySupported) {
                    pressHealthIndicatorEvent(x, y, meshCount);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Takes the first node in index order whose circle contains the touch, and stops there even
     * when no listener is set.
     */
    private void pressMeshNodeEvent(float x, float y, int count) {
        for (int i = 0; i < count; i++) {
            if (InRangeOfPoint(meshNodeCenterPoint[i], x, y)) {
                if (this.onMeshClickListener != null) {
                    this.onMeshClickListener.onMeshClick(this, i);
                }
                break;
            }
        }
    }

    /**
     * The branch order matches the slot layout of healthIndicatorPositions, so slot k maps to the
     * same pair drawn there.
     */
    private void pressHealthIndicatorEvent(float x, float y, int count) {
        if (count == 2) {
            if (InRangeOfPoint(healthIndicatorPositions[0], x, y)) {
                onHeathIndicatorClick(0, 1);
            }
        } else if (count == 3) {
            if (InRangeOfPoint(healthIndicatorPositions[0], x, y)) {
                onHeathIndicatorClick(0, 1);
            } else if (InRangeOfPoint(healthIndicatorPositions[1], x, y)) {
                onHeathIndicatorClick(0, 2);
            } else if (InRangeOfPoint(healthIndicatorPositions[2], x, y)) {
                onHeathIndicatorClick(1, 2);
            }
        } else if (count == 4) {
            if (InRangeOfPoint(healthIndicatorPositions[0], x, y)) {
                onHeathIndicatorClick(0, 1);
            } else if (InRangeOfPoint(healthIndicatorPositions[1], x, y)) {
                onHeathIndicatorClick(0, 2);
            } else if (InRangeOfPoint(healthIndicatorPositions[2], x, y)) {
                onHeathIndicatorClick(0, 3);
            } else if (InRangeOfPoint(healthIndicatorPositions[3], x, y)) {
                onHeathIndicatorClick(1, 2);
            } else if (InRangeOfPoint(healthIndicatorPositions[4], x, y)) {
                onHeathIndicatorClick(1, 3);
            } else if (InRangeOfPoint(healthIndicatorPositions[5], x, y)) {
                onHeathIndicatorClick(2, 3);
            }
        }
    }

    /**
     * Reads the matrices from the last topology draw, and expects a registered health listener.
     * For ethernet pairs the speed comes from node 2 when it is the from node, otherwise from the
     * to node: (0,2) and (2,3) both read node 2, and (1,3) reads node 3. For wireless pairs the
     * rate comes from the direction that gave the weaker RSSI; ties use from-to.
     */
    private void onHeathIndicatorClick(int fromMeshIndex, int toMeshIndex){

        if (linkAdjacencyMatrix[fromMeshIndex][toMeshIndex] == 2 && linkAdjacencyMatrix[toMeshIndex][fromMeshIndex] == 2) {
            // both mesh is ethernet backhaul
            int meshIndex = (fromMeshIndex == 2) ? fromMeshIndex : toMeshIndex;
            // An ethernet link is reported with zero rssi and rate; a wireless one with the RSSI
            // and rate.
            this.onHealthIndicatorClickListener.onHeathIndicatorClick(this , fromMeshIndex , toMeshIndex, ETHERNET_BACKHAUL, 0, 0, meshItems[meshIndex].getEtherSpeedToRG());
        }else {
            // Example: rssi[0][1] = -58 and rssi[1][0] = -62 give -62, and since that is not
            // rssi[0][1], the rate is dataRate[1][0].
            int rssi = Math.min(rssiAdjacencyMatrix[fromMeshIndex][toMeshIndex], rssiAdjacencyMatrix[toMeshIndex][fromMeshIndex]);
            int dataRate =rssiAdjacencyMatrix[fromMeshIndex][toMeshIndex] == rssi ?  dataRateAdjacencyMatrix[fromMeshIndex][toMeshIndex] : dataRateAdjacencyMatrix[toMeshIndex][fromMeshIndex] ;
            this.onHealthIndicatorClickListener.onHeathIndicatorClick(this , fromMeshIndex , toMeshIndex, WIFI_BACKHAUL, rssi, dataRate, "");
        }
    }


    private boolean InRangeOfPoint(Point point, float x, float y) {
        // a touch hits the point when it lies within a 20dp radius of it
        float dx = x - point.x;
        float dy = y - point.y;
        // Comparing squared distances avoids a square root. At 480 dpi the radius is 60 px.
        return dx * dx + dy * dy < covertPx(20, context) * covertPx(20, context);
    }

    /**
     * Renders the vector once at its intrinsic size into an ARGB_8888 bitmap that the draw code
     * can blit.
     */
    private Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A white disc of radius w/2 sits behind the icon so the arc does not show through; the icon
     * is centered on the given point.
     */
    private boolean drawSignAtCenter(Canvas canvas, Bitmap bitmap, float posX, float posY) {
        if (bitmap == null) return false;
        if (canvas == null) return false;
        if (posX < 0 || posY < 0) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float startX = posX;
        float startY = posY - h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // circle background white
        canvas.drawCircle(posX , posY , w/2 , paint);


        canvas.drawBitmap(bitmap, startX - w / 2, startY, null);
        return true;
    }

    /**
     * The white rectangle covers the top three fifths of the icon plus 1dp, hiding the root link
     * under it. The label starts 2dp plus 10 px right of the icon and sits 3dp below its center
     * line.
     */
    private boolean drawRouter(Canvas canvas, Bitmap bitmap, String name, float posX, float posY, int color) {
        LOG.e(TAG,"drawRouter");
        if (bitmap == null) return false;
        if (canvas == null) return false;
        if (posX < 0 || posY < 0) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float startX = posX - w / 2;
        float startY = posY - h / 2;

        RectF rectF = new RectF(startX, startY, startX + w , startY  + (h*3/5) + covertPx(1, context));

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        canvas.drawRect(rectF,this.paint);


        canvas.drawBitmap(bitmap, startX, startY, null);

        Paint paintDesc = new Paint();
        paintDesc.setAntiAlias(true);
        paintDesc.setDither(true);
        paintDesc.setColor(color);
        paintDesc.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintDesc.setTextSize(covertPx(10, context));
        Rect rect = new Rect();
        paintDesc.getTextBounds(name, 0, name.length(), rect);

        canvas.drawText(name, posX  + w / 2 + covertPx(2, context) + 10, posY + covertPx(3, context), paintDesc);

        return true;
    }

    /**
     * A white rectangle inset by w/5 on each side hides arc ends behind the icon. Below it come
     * the bold name and, one measured text height lower, the device count, both centered on posX.
     * A red rounded badge with the issue count is drawn at the icon's top edge, a quarter width
     * right of center.
     */
    private boolean drawMeshAtCenter(Canvas canvas, Bitmap bitmap, MeshItem meshItem, float posX, float posY, int color) {
        if (bitmap == null) return false;
        if (canvas == null) return false;
        if (posX < 0 || posY < 0) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float startX = posX - w / 2;
        float startY = posY - h / 2;

        RectF rectF = new RectF(startX + w/5 , startY + covertPx(1, context),
                startX + w - w/5, startY + h - covertPx(5, context));

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        canvas.drawRect(rectF,this.paint);


        canvas.drawBitmap(bitmap, startX, startY, null);

        Paint paintDesc = new Paint();
        paintDesc.setAntiAlias(true);
        paintDesc.setDither(true);
        paintDesc.setColor(color);
        paintDesc.setTextSize(covertPx(9, context));
        Rect rect = new Rect();
        paintDesc.getTextBounds(meshItem.getName(), 0, meshItem.getName().length(), rect);
        float yTextLength = rect.height();

        paintDesc.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(meshItem.getName(), posX - rect.width() / 2, posY + 7 + h / 2 + covertPx(10, context), paintDesc);

        // Locale.US keeps the count in ASCII digits whatever the device language.
        String deviceString = String.format(Locale.US, "%d devices", meshItem.getDeviceNumber());
        paintDesc.getTextBounds(deviceString, 0, deviceString.length(), rect);
        paintDesc.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        canvas.drawText(deviceString, posX - rect.width() / 2, posY + 12 + h / 2 + covertPx(12, context) + yTextLength, paintDesc);

        if (meshItem.getIssueNumber() > 0) {
            float issueCenterX = posX + bitmap.getWidth() / 4;
            float issueCenterY = posY - bitmap.getHeight() / 2;
            String issueNumberString = String.valueOf(meshItem.getIssueNumber());
            paintDesc.setColor(Color.WHITE);
            paintDesc.getTextBounds(issueNumberString, 0, issueNumberString.length(), rect);

            // issue backgroundRect changes with number length
            RectF backgroundRect ;
            // A single-digit "1" is narrow, so its badge pads 1dp less on the left and 1dp more on
            // the right to look centered.
            if(meshItem.getIssueNumber() == 1) {
                backgroundRect = new RectF(issueCenterX - covertPx(4, context), issueCenterY - rect.height() / 2 - covertPx(3, context),
                        issueCenterX + rect.width() + covertPx(8, context), issueCenterY + rect.height() / 2 + covertPx(4, context));
            }else {
                backgroundRect = new RectF(issueCenterX - covertPx(5, context), issueCenterY - rect.height() / 2 - covertPx(3, context),
                        issueCenterX + rect.width() + covertPx(7, context), issueCenterY + rect.height() / 2 + covertPx(4, context));
            }

            paint.setColor(Color.parseColor(ASKEY_RED));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(backgroundRect, covertPx(10, context), covertPx(10, context), paint);
            if(meshItem.getIssueNumber() == 1) {
                canvas.drawText(issueNumberString, issueCenterX + covertPx(1, context), issueCenterY + rect.height() / 2 + covertPx(1, context), paintDesc);
            }else {
                canvas.drawText(issueNumberString, issueCenterX + covertPx(1, context), issueCenterY + rect.height() / 2, paintDesc);
            }

        }
        return true;
    }

    /**
     * Scales by densityDpi/160 with integer truncation, e.g. 2dp at 420 dpi gives 840/160 = 5 px.
     * With no metrics, or a density of 0 or less, it returns dp unchanged.
     */
    public int covertPx(int dp, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm != null ? dm.densityDpi : -1;
        if (densityDpi > 0) {
            return (dp * densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
        }
        return dp;
    }

    public void setOnHealthIndicatorClickListener(OnHealthIndicatorClickListener listener) {
        this.onHealthIndicatorClickListener = listener;
    }

    public void setOnMeshClickListener(OnMeshClickListener listener) {
        this.onMeshClickListener = listener;
    }

    /**
     * linkType is WIFI_BACKHAUL or ETHERNET_BACKHAUL. Ethernet calls pass rssi and dataRate as 0
     * with the node's ether speed; wireless calls pass the measured values with an empty speed.
     */
    public interface OnHealthIndicatorClickListener {
        void onHeathIndicatorClick(View view, int fromMeshIndex, int toMeshIndex, int linkType , int rssi, int dataRate, String speed);
    }

    public interface OnMeshClickListener {
        void onMeshClick(View view, int index);
    }

    private class Ref {
        int w;
        int h;
        Ref(int h, int w) {
            this.h = h;
            this.w = w;
        }
    }
}

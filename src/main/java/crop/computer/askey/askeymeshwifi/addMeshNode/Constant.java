package crop.computer.askey.askeymeshwifi.addMeshNode;

public class Constant {
    public static final String PLACE_NEXT_PAGE_INDEX = "Place_next_page_index";//it use to judge place next fragment page index
    public static final String FROM_DASHBOARD = "From_Dashboard";   //another mesh node already power on. go to place next page
    /**
     * Set true when OutOfRangeFragment is opened after a failed node search.
     */
    public static final String FROM_FIND_NODE = "from_find_node";
}

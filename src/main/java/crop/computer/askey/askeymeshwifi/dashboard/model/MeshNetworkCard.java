/*
 * Dashboard card for the mesh network, created with no device count, a starting issue count and
 * not executed; its main icon turns to the light variant while a network issue is reported and
 * back when it clears.
 */
package crop.computer.askey.askeymeshwifi.dashboard.model;

import crop.computer.askey.askeymeshwifi.R;

public class MeshNetworkCard extends Card {

    public MeshNetworkCard(int issueNumber) {
        super(R.drawable.ic_mesh_network, R.string.activity_dashboard_card_mesh_network, "", 0, issueNumber, false);
    }

    @Override
    public void setNetWorkIssue(boolean networkIssue) {
        super.setNetWorkIssue(networkIssue);
        if (networkIssue)
            setMainIcon(R.drawable.ic_mesh_network_light);
        else
            setMainIcon(R.drawable.ic_mesh_network);
    }

    @Override
    public void setIssueNumber(int issueNumber) {
        super.setIssueNumber(issueNumber);
    }
}

// Stand-in for the maker's logic-analyzer jump coordinator (the maker's panels cannot be had here):
// it links the views that jump together, and a single view here has none to link.
package ri.app.digital.logicanal;

public class JumpToCoordinator
{
}

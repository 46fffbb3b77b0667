/*
 * Integer rectangle stored as an origin plus a width and height. Right and bottom are computed by
 * adding the size to the origin. setFromLTRB and FromLTRB turn edge coordinates back into a size
 * by subtraction.
 */
package jp.co.talvito.bcp.library;

public class CRectangle {
	 protected	int		m_x;
	 protected  int		m_y;
	 protected int		m_width;
	 protected	int		m_height;

	 public CRectangle(int	nx, int ny, int	nw, int nh) {
		m_x = nx;
		m_y = ny;
		m_width = nw;
		m_height = nh;
	 }

	public int getBottom() {
		return m_height + m_y;
	}

	public int getHeight() {
		return m_height;
	}

	public int getLeft() {
		return m_x;
	}

	public int getLocation()
	{
		return 0;
	}

	public int getRight() {
		return m_width + m_x;
	}

	public int getSize()
	{
		return 0;
	}

	public int getTop()
	{
		return m_y;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getX()
	{
		return m_x;
	}

	public int getY()
	{
	    return m_y;
	}

	public void setFromLTRB( int	nleft,  int	ntop, int	nright, int	nbottom)
	{
		m_x = nleft;
		m_y = ntop;
		// Example: left 10, right 50 gives width 40. Edges given in reverse order give a negative
		// width and height.
		m_width = nright - nleft;
		m_height = nbottom - ntop;
	}

	public static CRectangle FromLTRB(int	nleft, int	ntop, int	nright, int	nbottom)
	{
		return new CRectangle(nleft, ntop, nright-nleft, nbottom-ntop);
	}
}

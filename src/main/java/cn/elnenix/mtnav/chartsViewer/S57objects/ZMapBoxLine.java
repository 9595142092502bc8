/*
 * Clips a line segment to a rectangle in integer arithmetic and reports which part of it is
 * visible. updateRect stores the box and must run before calcBoxLine, since every call reads that
 * box from the single shared instance. calcBoxLine moves the segment into box-relative coordinates
 * scaled by 8, classifies it, finds edge crossings where an end lies outside, then scales the
 * result back into the caller's two points. All intermediate state lives in fields, so calls on
 * the instance must not overlap.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

public class ZMapBoxLine 
{
	/**
	 * Tolerance in the scaled units, half of one unscaled step, used to treat near-equal points as
	 * the same and near-flat lines as parallel.
	 */
	private static final int _ERROR_SIZE = 4;
	/**
	 * Returned instead of dividing by a near-zero slope; the later range checks reject it unless
	 * the box reaches that far.
	 */
	private static final int _VALUE_MAX = 1000000;

	/**
	 * The only instance; the constructor is private, so every caller shares the same box and
	 * scratch fields.
	 */
	public static ZMapBoxLine _instance = new ZMapBoxLine();
	
	// Rect
	private int _Width;
	private int _Height;
	private int _xOrigin;
	private int _yOrigin;

	// line
	private int _x1_Line;
	private int _y1_Line;
	private int _x2_Line;
	private int _y2_Line;
	private int _dx_Line;
	private int _dy_Line;
	private int _xMin_Line;
	private int _yMin_Line;
	private int _xMax_Line;
	private int _yMax_Line;

	// box
	private int _xMin_Box;
	private int _yMin_Box;
	private int _xMax_Box;
	private int _yMax_Box;

	// tool
	private int _x1_cross;
	private int _y1_cross;
	private int _x2_cross;
	private int _y2_cross;

	// result
	private int _x1_result;
	private int _y1_result;
	private int _x2_result;
	private int _y2_result;
	private ZMapBoxLine(){
		
	}
	// ZMapRect rect(x,y,w,h) = (0,0,3,3) for (0~3,0~3)
	public void updateRect(ZMapRect rect)
	{
		this._xOrigin = rect.getX();
		this._yOrigin = rect.getY();
		// Sizes are multiplied by 8 to match _setLineData, while the origin stays unscaled because
		// calcBoxLine subtracts it before scaling.
		this._Width = rect.getW() << 3;
		this._Height = rect.getH() << 3;
	}
	
	/**
	 * Returns 0 when nothing is visible, 1 when the whole segment is inside, 2 when only the start
	 * is inside or kept, 3 when only the end is, and 4 when both ends were cut to the box edges.
	 * crossBegin and crossEnd are always written, and hold the origin itself when the result is 0.
	 */
	public int calcBoxLine(
			ZMapPoint lineBegin, ZMapPoint lineEnd,
			ZMapPoint crossBegin, ZMapPoint crossEnd)
	{
		int x1_P = lineBegin.getX() - this._xOrigin;
		int y1_P = lineBegin.getY() - this._yOrigin;
		int x2_P = lineEnd.getX() - this._xOrigin;
		int y2_P = lineEnd.getY() - this._yOrigin;
		this._setLineData(
				x1_P, y1_P,
				x2_P, y2_P);

		this._x1_result = 0;
		this._y1_result = 0;
		this._x2_result = 0;
		this._y2_result = 0;
		int result = this._canBoxLine();

		crossBegin.setValue(this._x1_result + this._xOrigin, this._y1_result + this._yOrigin);
		crossEnd.setValue(this._x2_result + this._xOrigin, this._y2_result + this._yOrigin);

		return result;
	}

	private void _setLineData(
			int x1_P, int y1_P,
			int x2_P, int y2_P)
	{
		// Scaling by 8 gives sub-unit precision for crossings, and the +1 moves each point off the
		// grid: an end at 0 becomes 1 and passes the strict inside test, while one at the box
		// width w becomes 8w+1 and counts as outside.
		this._x1_Line = (x1_P << 3) + 1;
		this._y1_Line = (y1_P << 3) + 1;
		this._x2_Line = (x2_P << 3) + 1;
		this._y2_Line = (y2_P << 3) + 1;

		this._dx_Line = this._x2_Line - this._x1_Line;
		this._dy_Line = this._y2_Line - this._y1_Line;

		if (this._x1_Line < this._x2_Line)
		{
			this._xMin_Line = this._x1_Line;
			this._xMax_Line = this._x2_Line;
		}
		else
		{
			this._xMin_Line = this._x2_Line;
			this._xMax_Line = this._x1_Line;
		}
		if (this._y1_Line < this._y2_Line)
		{
			this._yMin_Line = this._y1_Line;
			this._yMax_Line = this._y2_Line;
		}
		else
		{
			this._yMin_Line = this._y2_Line;
			this._yMax_Line = this._y1_Line;
		}

		// The box is the line's bounding box clipped to the rectangle; an edge value equal to 0 or
		// to the size later signals that the line reaches past that side.
		if (this._xMin_Line < 0)
			this._xMin_Box = 0;
		else
			this._xMin_Box = this._xMin_Line;

		if (this._yMin_Line < 0)
			this._yMin_Box = 0;
		else
			this._yMin_Box = this._yMin_Line;

		if (this._xMax_Line > this._Width)
			this._xMax_Box = this._Width;
		else
			this._xMax_Box = this._xMax_Line;

		if (this._yMax_Line > this._Height)
			this._yMax_Box = this._Height;
		else
			this._yMax_Box = this._yMax_Line;
	}

	private int _canBoxLine()
	{
		int Type = 0;

		// A segment whose bounding box lies wholly beyond one side of the rectangle cannot be
		// visible.
		if (this._xMax_Line < 0 || this._xMin_Line > this._Width)
			return Type;
		else if (this._yMax_Line < 0 || this._yMin_Line > this._Height)
			return Type;
		else
		{
			boolean isBegin;
			boolean isEnd;
			{
				isBegin =
					this._x1_Line > 0 && this._x1_Line < this._Width &&
					this._y1_Line > 0 && this._y1_Line < this._Height;
				isEnd =
					this._x2_Line > 0 && this._x2_Line < this._Width &&
					this._y2_Line > 0 && this._y2_Line < this._Height;
			}

			if (isBegin)
			{
				if (isEnd)
				{
					Type = 1;
					// (v+3)>>3 undoes the scale and the +1 offset: a point at 5 was stored as 41,
					// and (41+3)>>3 gives 5.
					this._x1_result = (this._x1_Line + 3) >> 3;
					this._y1_result = (this._y1_Line + 3) >> 3;
					this._x2_result = (this._x2_Line + 3) >> 3;
					this._y2_result = (this._y2_Line + 3) >> 3;
					// same line !!
				}
				else
				{
					// Exactly one end lies outside, so the first edge crossing found is taken as
					// the exit or entry point.
					if (this._findOneCross())
					{
						Type = 2;
						this._x1_result = (this._x1_Line + 3) >> 3;
						this._y1_result = (this._y1_Line + 3) >> 3;
						this._x2_result = (this._x1_cross + 3) >> 3;
						this._y2_result = (this._y1_cross + 3) >> 3;
					}
				}
			}
			else
			{
				if (isEnd)
				{
					if (this._findOneCross())
					{
						Type = 3;
						this._x1_result = (this._x1_cross + 3) >> 3;
						this._y1_result = (this._y1_cross + 3) >> 3;
						this._x2_result = (this._x2_Line + 3) >> 3;
						this._y2_result = (this._y2_Line + 3) >> 3;
					}
				}
				else
				{
					// Both ends lie outside, so the segment is visible only if it crosses two
					// edges.
					if (this._findTwoCross())
					{
						// Two crossings this close mean the segment only grazes a corner.
						if (Math.abs(this._x1_cross - this._x2_cross) < _ERROR_SIZE &&
							Math.abs(this._y1_cross - this._y2_cross) < _ERROR_SIZE)
						{
							// the same point
							Type = 0;
						}
						else
						{
							boolean xy1_L;
							boolean xy2_L;
							{
								// Each crossing is compared with the matching end of the line,
								// which lets an end lying exactly on an edge keep its 1, 2 or 3
								// type.
								xy1_L =
									Math.abs(this._x1_cross - this._x1_Line) < _ERROR_SIZE &&
									Math.abs(this._y1_cross - this._y1_Line) < _ERROR_SIZE;
								xy2_L =
									Math.abs(this._x2_cross - this._x2_Line) < _ERROR_SIZE &&
									Math.abs(this._y2_cross - this._y2_Line) < _ERROR_SIZE;
							}
			
			
							if (xy1_L)
							{
								if (xy2_L)
									Type = 1; // same line !!
								else
									Type = 2;
							}
							else
							{
								Type = xy2_L ? 3 : 4;
							}
							this._x1_result = (this._x1_cross + 3) >> 3;
							this._y1_result = (this._y1_cross + 3) >> 3;
							this._x2_result = (this._x2_cross + 3) >> 3;
							this._y2_result = (this._y2_cross + 3) >> 3;
						}
					}
				}
			}
		}

		return Type;
	}

	private final int _findCrossXAxis(int x1, int y1, int dx, int dy)
	{
		// Gives the x where the line crosses y = 0, as x1 - dx*y1/dy; the product is done in long
		// so scaled coordinates cannot overflow int.
		return ((-_ERROR_SIZE < dy && dy < _ERROR_SIZE) ? _VALUE_MAX : x1 - (int)(((long)dx * y1) / dy));
	}

	private final int _findCrossYAxis(int x1, int y1, int dx, int dy)
	{
		// Gives the y where the line crosses x = 0; callers shift x1 by the width to test the
		// right edge instead.
		return ((-_ERROR_SIZE < dx && dx < _ERROR_SIZE) ? _VALUE_MAX : y1 - (int)(((long)dy * x1) / dx));
	}

	private boolean _findOneCross()
	{
		boolean result = true;

		// Edges are tried left, right, top, bottom, each only when the line's bounding box reaches
		// past it, and the first crossing inside the box range wins.
		if (this._xMin_Box == 0)
		{
			this._y1_cross = this._findCrossYAxis(this._x1_Line, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._yMin_Box <= this._y1_cross && this._y1_cross <= this._yMax_Box)
			{
				this._x1_cross = 0;
				return result;
			}
		}
		if (this._xMax_Box == this._Width)
		{
			this._y1_cross = this._findCrossYAxis(this._x1_Line - this._Width, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._yMin_Box <= this._y1_cross && this._y1_cross <= this._yMax_Box)
			{
				this._x1_cross = this._Width;
				return result;
			}
		}
		if (this._yMin_Box == 0)
		{
			this._x1_cross = this._findCrossXAxis(this._x1_Line, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._xMin_Box <= this._x1_cross && this._x1_cross <= this._xMax_Box)
			{
				this._y1_cross = 0;
				return result;
			}
		}
		if (this._yMax_Box == this._Height)
		{
			this._x1_cross = this._findCrossXAxis(this._x1_Line, this._y1_Line - this._Height, this._dx_Line, this._dy_Line);
			if (this._xMin_Box <= this._x1_cross && this._x1_cross <= this._xMax_Box)
			{
				this._y1_cross = this._Height;
				return result;
			}
		}

		result = false;
		return result;
	}

	private boolean _findTwoCross()
	{
		boolean result = false;

		int position = 0;
		// Holds up to four x,y crossings in the order the edges are tested; only the first two are
		// used.
		int[] crossArray = new int[8];

		if (this._xMin_Box == 0)
		{
			int value = this._findCrossYAxis(this._x1_Line, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._yMin_Box <= value && value <= this._yMax_Box)
			{
				crossArray[position++] = 0;
				crossArray[position++] = value;
			}
		}
		if (this._xMax_Box == this._Width)
		{
			int value = this._findCrossYAxis(this._x1_Line - this._Width, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._yMin_Box <= value && value <= this._yMax_Box)
			{
				crossArray[position++] = this._Width;
				crossArray[position++] = value;
			}
		}
		if (this._yMin_Box == 0)
		{
			int value = this._findCrossXAxis(this._x1_Line, this._y1_Line, this._dx_Line, this._dy_Line);
			if (this._xMin_Box <= value && value <= this._xMax_Box)
			{
				crossArray[position++] = value;
				crossArray[position++] = 0;
			}
		}
		if (this._yMax_Box == this._Height)
		{
			int value = this._findCrossXAxis(this._x1_Line, this._y1_Line - this._Height, this._dx_Line, this._dy_Line);
			if (this._xMin_Box <= value && value <= this._xMax_Box)
			{
				crossArray[position++] = value;
				crossArray[position++] = this._Height;
			}
		}

		// Fewer than two crossings inside the box means the segment misses the rectangle.
		if (position < 4)
			return result;

		{
			this._x1_cross = crossArray[0];
			this._y1_cross = crossArray[1];
			this._x2_cross = crossArray[2];
			this._y2_cross = crossArray[3];

			// The two crossings are swapped when their order runs against the line's direction, so
			// crossBegin stays nearer the line's start.
			int dx = this._x2_cross - this._x1_cross;
			int dy = this._y2_cross - this._y1_cross;

			// must in begin->end
			if ((dx < 0 && this._dx_Line > 0) || (dx > 0 && this._dx_Line < 0) ||
				(dy < 0 && this._dy_Line > 0) || (dy > 0 && this._dy_Line < 0))
			{
				int tmp = this._x1_cross;
				this._x1_cross = this._x2_cross;
				this._x2_cross = tmp;

				tmp = this._y1_cross;
				this._y1_cross = this._y2_cross;
				this._y2_cross = tmp;
			}
			result = true;
		}

		return result;
	}
}

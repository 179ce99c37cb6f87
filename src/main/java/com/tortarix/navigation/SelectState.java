/*
 * Selection states, grouped by blank lines. Declaration order sets each constant's ordinal, so
 * inserting one mid-list shifts every later ordinal. SelectionInfo starts in STNoSel.
 */
package com.tortarix.navigation;

public enum SelectState
{
	STTourNotEdit,
	STTourEdit,
	STTourNav,
	STTourEditNav,

	STSelNotEdit,
	STSelNull,
	STSelTourViewSite,
	STSelTourNull,

	STNoSel,
	STSelRgn,
	STSelRoad,
	STSelRoadKnot,
	STSelRgnEdge,
	STSelRgnCenter,
	STSelRgnKnot,
	STSelRgnCenterKnot,
	STSelPOI,

	STSelViewPoint,

	STSelBlurRoad,
	STSelBlurRoadKnot,
	STSelAlongRoadHintBeg,
	STSelAlongRoadHintEnd,
	STSelBlurroadNoHint,
	STSelDest,
	STSelBlurRoadKnotAndRoadHintBeg,
	STSelBlurRoadKnotAndRoadHintEnd,
	STSelBlurRoadKnotAndNoHint,
	STSelBlurRoadKnotIncludingEnds,
	STSelHisTrackPoint,

	/**
	 * This group and the ViewPoint group below repeat every name from the previous group except
	 * STSelDest, once with a POI suffix and once with a ViewPoint suffix.
	 */
	STSelBlurRoadPOI,
	STSelBlurRoadKnotPOI,
	STSelAlongRoadHintBegPOI,
	STSelAlongRoadHintEndPOI,
	STSelBlurroadNoHintPOI,
	STSelBlurRoadKnotAndRoadHintBegPOI,
	STSelBlurRoadKnotAndRoadHintEndPOI,
	STSelBlurRoadKnotAndNoHintPOI,
	STSelBlurRoadKnotIncludingEndsPOI,
	STSelHisTrackPointPOI,

	STSelBlurRoadViewPoint,
	STSelBlurRoadKnotViewPoint,
	STSelAlongRoadHintBegViewPoint,
	STSelAlongRoadHintEndViewPoint,
	STSelBlurroadNoHintViewPoint,
	STSelBlurRoadKnotAndRoadHintBegViewPoint,
	STSelBlurRoadKnotAndRoadHintEndViewPoint,
	STSelBlurRoadKnotAndNoHintViewPoint,
	STSelBlurRoadKnotIncludingEndsViewPoint,
	STSelHisTrackPointViewPoint
}

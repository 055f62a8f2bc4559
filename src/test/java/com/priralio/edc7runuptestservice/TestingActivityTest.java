package com.priralio.edc7runuptestservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {
	/** The result fields in the order of the ECU's results: up times, up steps, down times, down steps, then the three Five fields. */
	private static final int[] FIELDS = {
		R.id.OneUpTi, R.id.TwoUpTi, R.id.ThreeUpTi, R.id.FourUpTi,
		R.id.OneUpSt, R.id.TwoUpSt, R.id.ThreeUpSt, R.id.FourUpSt,
		R.id.OneDwnTi, R.id.TwoDwnTi, R.id.ThreeDwnTi, R.id.FourDwnTi,
		R.id.OneDwnSt, R.id.TwoDwnSt, R.id.ThreeDwnSt, R.id.FourDwnSt,
		R.id.Five1DwnTi, R.id.Five2DwnTi, R.id.Five3DwnTi };

	private TestingActivity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(TestingActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private void assertFieldsCleared() {
		for (int id : FIELDS) {
			assertEquals("--", text(id));
		}
	}

	@Test
	public void opensWithEmptyResultsAndThePrompt() {
		assertFieldsCleared();
		assertEquals("点击【开始测试】按钮。", text(R.id.view_test_dll_error_txt));
		assertTrue(mActivity.findViewById(R.id.btn_test_dll_start_test).isEnabled());
	}
}
